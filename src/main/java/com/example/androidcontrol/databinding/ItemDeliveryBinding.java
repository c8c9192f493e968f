/*
 * Maps the item_delivery layout to two buttons and four text views under a LinearLayout root. Both
 * inflate overloads inflate the layout and hand the root to bind, which looks up each child by ID
 * in a fixed order and calls the private constructor only after all six are found. Each built
 * instance therefore exposes six non-null final view fields plus the root.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

public final class ItemDeliveryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnDetail;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvReceiver;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTrack;

  /**
   * Private. It only stores the arguments, and all of them have already been null-checked by bind.
   */
  private ItemDeliveryBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnDetail, @NonNull TextView tvAddress, @NonNull TextView tvReceiver,
      @NonNull TextView tvStatus, @NonNull TextView tvTrack) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnDetail = btnDetail;
    this.tvAddress = tvAddress;
    this.tvReceiver = tvReceiver;
    this.tvStatus = tvStatus;
    this.tvTrack = tvTrack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind cast and stored, so the caller can attach or measure
    // it.
    return rootView;
  }

  @NonNull
  public static ItemDeliveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeliveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call. The parent only supplies layout params, and
    // addView below attaches when asked.
    View root = inflater.inflate(R.layout.item_delivery, parent, false);
    // attachToParent set to true requires a non-null parent, since addView is called on it. The
    // root is added before bind checks its children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeliveryBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID below.
    int id;
    // The break target is this block, so control continues at the resource-name lookup with id
    // holding the failed ID.
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnDetail;
      Button btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      // tvReceiver and tvStatus share names with fields in the delivery detail binding, but here
      // they are looked up only within this root.
      id = R.id.tvReceiver;
      TextView tvReceiver = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiver == null) {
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

      // Reached only when all six lookups returned a view. The root must be a LinearLayout for the
      // cast to succeed.
      return new ItemDeliveryBinding((LinearLayout) rootView, btnAction, btnDetail, tvAddress,
          tvReceiver, tvStatus, tvTrack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if btnDetail is missing, id equals R.id.btnDetail, the four text view lookups
    // never run, and the message names btnDetail.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
