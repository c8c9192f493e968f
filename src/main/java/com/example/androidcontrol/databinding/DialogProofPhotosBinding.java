/*
 * Maps the dialog_proof_photos layout to typed fields: four buttons, a thumbnail container and
 * three text views under a LinearLayout root. Either inflate overload inflates the layout and
 * passes the root to bind. bind checks the eight required children in turn and constructs an
 * instance only when all of them exist, so no field of a built instance is null.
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

public final class DialogProofPhotosBinding implements ViewBinding {
  /**
   * Typed as LinearLayout to match the cast in bind. getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnProofAddCamera;

  @NonNull
  public final Button btnProofAddGallery;

  @NonNull
  public final Button btnProofCancel;

  @NonNull
  public final Button btnProofSubmit;

  @NonNull
  public final LinearLayout llProofThumbs;

  @NonNull
  public final TextView tvProofComposerHint;

  @NonNull
  public final TextView tvProofComposerTitle;

  @NonNull
  public final TextView tvProofCount;

  /**
   * Private and reached only from bind, after each argument has been found.
   */
  private DialogProofPhotosBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnProofAddCamera, @NonNull Button btnProofAddGallery,
      @NonNull Button btnProofCancel, @NonNull Button btnProofSubmit,
      @NonNull LinearLayout llProofThumbs, @NonNull TextView tvProofComposerHint,
      @NonNull TextView tvProofComposerTitle, @NonNull TextView tvProofCount) {
    this.rootView = rootView;
    this.btnProofAddCamera = btnProofAddCamera;
    this.btnProofAddGallery = btnProofAddGallery;
    this.btnProofCancel = btnProofCancel;
    this.btnProofSubmit = btnProofSubmit;
    this.llProofThumbs = llProofThumbs;
    this.tvProofComposerHint = tvProofComposerHint;
    this.tvProofComposerTitle = tvProofComposerTitle;
    this.tvProofCount = tvProofCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProofPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach, so the root gets no
    // parent-built layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProofPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater does not attach. The parent only shapes the layout params, and
    // the addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_proof_photos, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProofPhotosBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID below.
    int id;
    // Each step writes id before its lookup, so after a break id names the view that failed.
    missingId: {
      id = R.id.btnProofAddCamera;
      Button btnProofAddCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnProofAddCamera == null) {
        break missingId;
      }

      id = R.id.btnProofAddGallery;
      Button btnProofAddGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnProofAddGallery == null) {
        break missingId;
      }

      id = R.id.btnProofCancel;
      Button btnProofCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnProofCancel == null) {
        break missingId;
      }

      id = R.id.btnProofSubmit;
      Button btnProofSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnProofSubmit == null) {
        break missingId;
      }

      id = R.id.llProofThumbs;
      LinearLayout llProofThumbs = ViewBindings.findChildViewById(rootView, id);
      if (llProofThumbs == null) {
        break missingId;
      }

      id = R.id.tvProofComposerHint;
      TextView tvProofComposerHint = ViewBindings.findChildViewById(rootView, id);
      if (tvProofComposerHint == null) {
        break missingId;
      }

      id = R.id.tvProofComposerTitle;
      TextView tvProofComposerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProofComposerTitle == null) {
        break missingId;
      }

      id = R.id.tvProofCount;
      TextView tvProofCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProofCount == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and runs only after all eight lookups have
      // succeeded.
      return new DialogProofPhotosBinding((LinearLayout) rootView, btnProofAddCamera,
          btnProofAddGallery, btnProofCancel, btnProofSubmit, llProofThumbs, tvProofComposerHint,
          tvProofComposerTitle, tvProofCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if btnProofSubmit is absent, the lookups stop there, the three text and
    // container lookups after it are never tried, and the message names btnProofSubmit's resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
