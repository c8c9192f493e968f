/*
 * Gives typed access to the views of the activity_personal_info layout so callers read fields
 * instead of repeating id lookups. Both inflate variants build the view tree and pass its root to
 * bind. bind looks up each required child by id in a fixed order and calls the private constructor
 * only when all twenty were found. The first absent child aborts with a NullPointerException
 * naming its resource, so no partial binding is ever returned.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

/**
 * Holds view references and no other state; because the constructor is private, every instance
 * comes from bind with all fields non-null.
 */
public final class ActivityPersonalInfoBinding implements ViewBinding {
  /**
   * This is the same object passed to bind, cast to LinearLayout there, and it is exposed only
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatButton btnFaceCamera;

  @NonNull
  public final AppCompatButton btnFaceGallery;

  @NonNull
  public final AppCompatButton btnIdCamera;

  @NonNull
  public final AppCompatButton btnIdGallery;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final AppCompatButton btnVehicleNo;

  @NonNull
  public final AppCompatButton btnVehicleYes;

  @NonNull
  public final AppCompatButton btnVerifySubmit;

  @NonNull
  public final EditText etAddress;

  @NonNull
  public final EditText etEmgName;

  @NonNull
  public final EditText etEmgPhone;

  @NonNull
  public final EditText etEmgRelation;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etVehicle;

  @NonNull
  public final ImageView ivPreviewFace;

  @NonNull
  public final ImageView ivPreviewIdCard;

  @NonNull
  public final TextView tvVerifyRejectReason;

  @NonNull
  public final TextView tvVerifyStatus;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each stored reference
   * points into the tree under rootView.
   */
  private ActivityPersonalInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBack, @NonNull AppCompatButton btnFaceCamera,
      @NonNull AppCompatButton btnFaceGallery, @NonNull AppCompatButton btnIdCamera,
      @NonNull AppCompatButton btnIdGallery, @NonNull AppCompatButton btnSave,
      @NonNull AppCompatButton btnVehicleNo, @NonNull AppCompatButton btnVehicleYes,
      @NonNull AppCompatButton btnVerifySubmit, @NonNull EditText etAddress,
      @NonNull EditText etEmgName, @NonNull EditText etEmgPhone, @NonNull EditText etEmgRelation,
      @NonNull EditText etName, @NonNull EditText etPhone, @NonNull EditText etVehicle,
      @NonNull ImageView ivPreviewFace, @NonNull ImageView ivPreviewIdCard,
      @NonNull TextView tvVerifyRejectReason, @NonNull TextView tvVerifyStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFaceCamera = btnFaceCamera;
    this.btnFaceGallery = btnFaceGallery;
    this.btnIdCamera = btnIdCamera;
    this.btnIdGallery = btnIdGallery;
    this.btnSave = btnSave;
    this.btnVehicleNo = btnVehicleNo;
    this.btnVehicleYes = btnVehicleYes;
    this.btnVerifySubmit = btnVerifySubmit;
    this.etAddress = etAddress;
    this.etEmgName = etEmgName;
    this.etEmgPhone = etEmgPhone;
    this.etEmgRelation = etEmgRelation;
    this.etName = etName;
    this.etPhone = etPhone;
    this.etVehicle = etVehicle;
    this.ivPreviewFace = ivPreviewFace;
    this.ivPreviewIdCard = ivPreviewIdCard;
    this.tvVerifyRejectReason = tvVerifyRejectReason;
    this.tvVerifyStatus = tvVerifyStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root is returned detached, and LayoutInflater has no container against
   * which to resolve the root element's layout attributes.
   */
  @NonNull
  public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes can be resolved; attaching is left
    // to the step below so that the flag alone decides it.
    View root = inflater.inflate(R.layout.activity_personal_info, parent, false);
    // A true flag requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInfoBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The block is left normally only through the return at its end, so the code after it runs
    // only when a lookup failed, and id then holds that view's id.
    missingId: {
      id = R.id.btnBack;
      // Lookups search the descendants of rootView, and their order decides which id is reported
      // when several are absent; for example, with both etName and tvVerifyStatus missing, the
      // error names etName.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFaceCamera;
      AppCompatButton btnFaceCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceCamera == null) {
        break missingId;
      }

      id = R.id.btnFaceGallery;
      AppCompatButton btnFaceGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnFaceGallery == null) {
        break missingId;
      }

      id = R.id.btnIdCamera;
      AppCompatButton btnIdCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnIdCamera == null) {
        break missingId;
      }

      id = R.id.btnIdGallery;
      AppCompatButton btnIdGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnIdGallery == null) {
        break missingId;
      }

      id = R.id.btnSave;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnVehicleNo;
      AppCompatButton btnVehicleNo = ViewBindings.findChildViewById(rootView, id);
      if (btnVehicleNo == null) {
        break missingId;
      }

      id = R.id.btnVehicleYes;
      AppCompatButton btnVehicleYes = ViewBindings.findChildViewById(rootView, id);
      if (btnVehicleYes == null) {
        break missingId;
      }

      id = R.id.btnVerifySubmit;
      AppCompatButton btnVerifySubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifySubmit == null) {
        break missingId;
      }

      id = R.id.etAddress;
      EditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etEmgName;
      EditText etEmgName = ViewBindings.findChildViewById(rootView, id);
      if (etEmgName == null) {
        break missingId;
      }

      id = R.id.etEmgPhone;
      EditText etEmgPhone = ViewBindings.findChildViewById(rootView, id);
      if (etEmgPhone == null) {
        break missingId;
      }

      id = R.id.etEmgRelation;
      EditText etEmgRelation = ViewBindings.findChildViewById(rootView, id);
      if (etEmgRelation == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etVehicle;
      EditText etVehicle = ViewBindings.findChildViewById(rootView, id);
      if (etVehicle == null) {
        break missingId;
      }

      id = R.id.ivPreviewFace;
      ImageView ivPreviewFace = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewFace == null) {
        break missingId;
      }

      id = R.id.ivPreviewIdCard;
      ImageView ivPreviewIdCard = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewIdCard == null) {
        break missingId;
      }

      id = R.id.tvVerifyRejectReason;
      TextView tvVerifyRejectReason = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyRejectReason == null) {
        break missingId;
      }

      id = R.id.tvVerifyStatus;
      TextView tvVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyStatus == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type fails
      // here with a ClassCastException instead of the missing-view error.
      return new ActivityPersonalInfoBinding((LinearLayout) rootView, btnBack, btnFaceCamera,
          btnFaceGallery, btnIdCamera, btnIdGallery, btnSave, btnVehicleNo, btnVehicleYes,
          btnVerifySubmit, etAddress, etEmgName, etEmgPhone, etEmgRelation, etName, etPhone,
          etVehicle, ivPreviewFace, ivPreviewIdCard, tvVerifyRejectReason, tvVerifyStatus);
    }
    // getResourceName returns the full package:type/entry name, for example
    // com.example.androidcontrol:id/btnSave when btnSave was the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
