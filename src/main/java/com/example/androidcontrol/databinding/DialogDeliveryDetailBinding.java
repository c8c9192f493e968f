/*
 * Maps the dialog_delivery_detail layout to typed fields, so callers reach its buttons, admin
 * photo strip and text views without looking them up again. Both inflate overloads inflate the
 * layout and then call bind. A caller that already holds an inflated root can call bind directly.
 * bind finds each required child by ID and calls the private constructor only after every lookup
 * succeeds, so every public field of an existing instance refers to a real view. The fields are
 * final and never change after construction.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

/**
 * Holds the scroll root and one final reference for each required child view. Instances come only
 * from bind, because the constructor is private.
 */
public final class DialogDeliveryDetailBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root it receives to that type, and getRoot hands
   * back this same object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageButton btnCloseX;

  @NonNull
  public final Button btnOpenMap;

  @NonNull
  public final Button btnPrimaryAction;

  @NonNull
  public final LinearLayout llAdminPhotos;

  @NonNull
  public final HorizontalScrollView svAdminPhotos;

  @NonNull
  public final TextView tvAddressTop;

  @NonNull
  public final TextView tvAdminPhotosEmpty;

  @NonNull
  public final TextView tvCargoSize;

  @NonNull
  public final TextView tvCargoWeight;

  @NonNull
  public final TextView tvDeliveryMemo;

  @NonNull
  public final TextView tvFeeBase;

  @NonNull
  public final TextView tvFeeExtra;

  @NonNull
  public final TextView tvFeeNote;

  @NonNull
  public final TextView tvFeeNoteLabel;

  @NonNull
  public final TextView tvFeeTotal;

  @NonNull
  public final TextView tvReceiver;

  @NonNull
  public final TextView tvReceiverAddress;

  @NonNull
  public final TextView tvReceiverPhone;

  @NonNull
  public final TextView tvSender;

  @NonNull
  public final TextView tvSenderAddress;

  @NonNull
  public final TextView tvSenderPhone;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTrack;

  /**
   * Stores each argument unchanged. It is private so that bind, which has already checked every
   * view for null, is the only way in.
   */
  private DialogDeliveryDetailBinding(@NonNull ScrollView rootView, @NonNull Button btnClose,
      @NonNull ImageButton btnCloseX, @NonNull Button btnOpenMap, @NonNull Button btnPrimaryAction,
      @NonNull LinearLayout llAdminPhotos, @NonNull HorizontalScrollView svAdminPhotos,
      @NonNull TextView tvAddressTop, @NonNull TextView tvAdminPhotosEmpty,
      @NonNull TextView tvCargoSize, @NonNull TextView tvCargoWeight,
      @NonNull TextView tvDeliveryMemo, @NonNull TextView tvFeeBase, @NonNull TextView tvFeeExtra,
      @NonNull TextView tvFeeNote, @NonNull TextView tvFeeNoteLabel, @NonNull TextView tvFeeTotal,
      @NonNull TextView tvReceiver, @NonNull TextView tvReceiverAddress,
      @NonNull TextView tvReceiverPhone, @NonNull TextView tvSender,
      @NonNull TextView tvSenderAddress, @NonNull TextView tvSenderPhone,
      @NonNull TextView tvStatus, @NonNull TextView tvTrack) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCloseX = btnCloseX;
    this.btnOpenMap = btnOpenMap;
    this.btnPrimaryAction = btnPrimaryAction;
    this.llAdminPhotos = llAdminPhotos;
    this.svAdminPhotos = svAdminPhotos;
    this.tvAddressTop = tvAddressTop;
    this.tvAdminPhotosEmpty = tvAdminPhotosEmpty;
    this.tvCargoSize = tvCargoSize;
    this.tvCargoWeight = tvCargoWeight;
    this.tvDeliveryMemo = tvDeliveryMemo;
    this.tvFeeBase = tvFeeBase;
    this.tvFeeExtra = tvFeeExtra;
    this.tvFeeNote = tvFeeNote;
    this.tvFeeNoteLabel = tvFeeNoteLabel;
    this.tvFeeTotal = tvFeeTotal;
    this.tvReceiver = tvReceiver;
    this.tvReceiverAddress = tvReceiverAddress;
    this.tvReceiverPhone = tvReceiverPhone;
    this.tvSender = tvSender;
    this.tvSenderAddress = tvSenderAddress;
    this.tvSenderPhone = tvSenderPhone;
    this.tvStatus = tvStatus;
    this.tvTrack = tvTrack;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the exact root object that bind received, so the caller can add it to a container or
    // show it.
    return rootView;
  }

  @NonNull
  public static DialogDeliveryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the inflater builds no parent-specific layout params for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeliveryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. The parent is passed only so the root's layout params
    // suit that parent's type, and attaching happens separately below.
    View root = inflater.inflate(R.layout.dialog_delivery_detail, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is missing, the exception comes after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogDeliveryDetailBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID below.
    int id;
    missingId: {
      id = R.id.btnClose;
      // findChildViewById searches the views under rootView and returns null when none carries the
      // ID, which triggers the break.
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCloseX;
      ImageButton btnCloseX = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseX == null) {
        break missingId;
      }

      id = R.id.btnOpenMap;
      Button btnOpenMap = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMap == null) {
        break missingId;
      }

      id = R.id.btnPrimaryAction;
      Button btnPrimaryAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimaryAction == null) {
        break missingId;
      }

      id = R.id.llAdminPhotos;
      LinearLayout llAdminPhotos = ViewBindings.findChildViewById(rootView, id);
      if (llAdminPhotos == null) {
        break missingId;
      }

      // The same three steps repeat for every field: set id, look up the view, and break on null.
      id = R.id.svAdminPhotos;
      HorizontalScrollView svAdminPhotos = ViewBindings.findChildViewById(rootView, id);
      if (svAdminPhotos == null) {
        break missingId;
      }

      id = R.id.tvAddressTop;
      TextView tvAddressTop = ViewBindings.findChildViewById(rootView, id);
      if (tvAddressTop == null) {
        break missingId;
      }

      id = R.id.tvAdminPhotosEmpty;
      TextView tvAdminPhotosEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminPhotosEmpty == null) {
        break missingId;
      }

      id = R.id.tvCargoSize;
      TextView tvCargoSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCargoSize == null) {
        break missingId;
      }

      id = R.id.tvCargoWeight;
      TextView tvCargoWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvCargoWeight == null) {
        break missingId;
      }

      id = R.id.tvDeliveryMemo;
      TextView tvDeliveryMemo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryMemo == null) {
        break missingId;
      }

      id = R.id.tvFeeBase;
      TextView tvFeeBase = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeBase == null) {
        break missingId;
      }

      id = R.id.tvFeeExtra;
      TextView tvFeeExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeExtra == null) {
        break missingId;
      }

      id = R.id.tvFeeNote;
      TextView tvFeeNote = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeNote == null) {
        break missingId;
      }

      id = R.id.tvFeeNoteLabel;
      TextView tvFeeNoteLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeNoteLabel == null) {
        break missingId;
      }

      id = R.id.tvFeeTotal;
      TextView tvFeeTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvFeeTotal == null) {
        break missingId;
      }

      id = R.id.tvReceiver;
      TextView tvReceiver = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiver == null) {
        break missingId;
      }

      id = R.id.tvReceiverAddress;
      TextView tvReceiverAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverAddress == null) {
        break missingId;
      }

      id = R.id.tvReceiverPhone;
      TextView tvReceiverPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiverPhone == null) {
        break missingId;
      }

      id = R.id.tvSender;
      TextView tvSender = ViewBindings.findChildViewById(rootView, id);
      if (tvSender == null) {
        break missingId;
      }

      id = R.id.tvSenderAddress;
      TextView tvSenderAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvSenderAddress == null) {
        break missingId;
      }

      id = R.id.tvSenderPhone;
      TextView tvSenderPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvSenderPhone == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTrack;
      TextView tvTrack = ViewBindings.findChildViewById(rootView, id);
      if (tvTrack == null) {
        break missingId;
      }

      // Reached only when all 24 lookups returned a view. The arguments must follow the
      // constructor's parameter order exactly, since several share the TextView type and a swap
      // would still compile.
      return new DialogDeliveryDetailBinding((ScrollView) rootView, btnClose, btnCloseX, btnOpenMap,
          btnPrimaryAction, llAdminPhotos, svAdminPhotos, tvAddressTop, tvAdminPhotosEmpty,
          tvCargoSize, tvCargoWeight, tvDeliveryMemo, tvFeeBase, tvFeeExtra, tvFeeNote,
          tvFeeNoteLabel, tvFeeTotal, tvReceiver, tvReceiverAddress, tvReceiverPhone, tvSender,
          tvSenderAddress, tvSenderPhone, tvStatus, tvTrack);
    }
    // Turns the numeric ID into its resource name for the message. For example, if every view
    // before tvFeeNote is found but tvFeeNote is not, id still holds R.id.tvFeeNote, and the
    // message ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported. If tvFeeNote and tvTrack are both absent, the loop
    // stops at tvFeeNote and tvTrack is never tried. A failed bind throws rather than returning
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
