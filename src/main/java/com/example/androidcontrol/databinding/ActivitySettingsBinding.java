/*
 * Gives typed access to the views of the activity_settings layout: sixteen children, including the
 * four tab containers and the profile text views. Either inflate variant builds the tree and
 * passes its root to bind. bind resolves each id in a fixed order and constructs the binding only
 * if every view exists. Otherwise it throws a NullPointerException carrying the full resource name
 * of the first view it could not find.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

/**
 * Instances exist only through bind, since the constructor is private, so none of the public
 * fields is ever null.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatButton btnClose;

  @NonNull
  public final AppCompatButton btnProfileEdit;

  /**
   * The tabs are typed as LinearLayout, so they are containers rather than buttons; a layout
   * element of a different class under these ids would fail with a ClassCastException at the
   * lookup.
   */
  @NonNull
  public final LinearLayout tabChat;

  @NonNull
  public final LinearLayout tabDeliveries;

  @NonNull
  public final LinearLayout tabHome;

  @NonNull
  public final LinearLayout tabSettings;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvDriverId;

  @NonNull
  public final TextView tvInfoArea;

  @NonNull
  public final TextView tvInfoName;

  @NonNull
  public final TextView tvInfoPhone;

  @NonNull
  public final TextView tvInfoVehicle;

  @NonNull
  public final TextView tvInfoVerify;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTabBadge;

  /**
   * Called only from bind once all sixteen lookups have produced non-null views.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull AppCompatButton btnClose, @NonNull AppCompatButton btnProfileEdit,
      @NonNull LinearLayout tabChat, @NonNull LinearLayout tabDeliveries,
      @NonNull LinearLayout tabHome, @NonNull LinearLayout tabSettings, @NonNull TextView tvArea,
      @NonNull TextView tvDriverId, @NonNull TextView tvInfoArea, @NonNull TextView tvInfoName,
      @NonNull TextView tvInfoPhone, @NonNull TextView tvInfoVehicle,
      @NonNull TextView tvInfoVerify, @NonNull TextView tvName, @NonNull TextView tvTabBadge) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.btnProfileEdit = btnProfileEdit;
    this.tabChat = tabChat;
    this.tabDeliveries = tabDeliveries;
    this.tabHome = tabHome;
    this.tabSettings = tabSettings;
    this.tvArea = tvArea;
    this.tvDriverId = tvDriverId;
    this.tvInfoArea = tvInfoArea;
    this.tvInfoName = tvInfoName;
    this.tvInfoPhone = tvInfoPhone;
    this.tvInfoVehicle = tvInfoVehicle;
    this.tvInfoVerify = tvInfoVerify;
    this.tvName = tvName;
    this.tvTabBadge = tvTabBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters for the root while attachment stays under the control
    // of attachToParent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // A true flag needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Every break leaves id set to the view that was not found; reaching the code after the block
    // always means a failed lookup.
    missingId: {
      id = R.id.btnBack;
      // Order matters only for the error message: if tabHome and tvName are both absent, tabHome
      // is reported because it is checked first.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClose;
      AppCompatButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnProfileEdit;
      AppCompatButton btnProfileEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileEdit == null) {
        break missingId;
      }

      id = R.id.tabChat;
      LinearLayout tabChat = ViewBindings.findChildViewById(rootView, id);
      if (tabChat == null) {
        break missingId;
      }

      id = R.id.tabDeliveries;
      LinearLayout tabDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (tabDeliveries == null) {
        break missingId;
      }

      id = R.id.tabHome;
      LinearLayout tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tabSettings;
      LinearLayout tabSettings = ViewBindings.findChildViewById(rootView, id);
      if (tabSettings == null) {
        break missingId;
      }

      id = R.id.tvArea;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.tvDriverId;
      TextView tvDriverId = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverId == null) {
        break missingId;
      }

      id = R.id.tvInfoArea;
      TextView tvInfoArea = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoArea == null) {
        break missingId;
      }

      id = R.id.tvInfoName;
      TextView tvInfoName = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoName == null) {
        break missingId;
      }

      id = R.id.tvInfoPhone;
      TextView tvInfoPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoPhone == null) {
        break missingId;
      }

      id = R.id.tvInfoVehicle;
      TextView tvInfoVehicle = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoVehicle == null) {
        break missingId;
      }

      id = R.id.tvInfoVerify;
      TextView tvInfoVerify = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoVerify == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTabBadge;
      TextView tvTabBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBadge == null) {
        break missingId;
      }

      // The root element must be a LinearLayout for this cast to succeed.
      return new ActivitySettingsBinding((LinearLayout) rootView, btnBack, btnClose, btnProfileEdit,
          tabChat, tabDeliveries, tabHome, tabSettings, tvArea, tvDriverId, tvInfoArea, tvInfoName,
          tvInfoPhone, tvInfoVehicle, tvInfoVerify, tvName, tvTabBadge);
    }
    // The name is resolved through the root's resources, giving a form such as
    // com.example.androidcontrol:id/tvTabBadge.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
