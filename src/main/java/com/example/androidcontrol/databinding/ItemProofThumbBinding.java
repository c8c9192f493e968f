/*
 * Maps the item_proof_thumb layout, a FrameLayout root holding a remove button and an image, to
 * typed fields. inflate inflates the layout and calls bind. bind checks both children and
 * constructs the instance only if both exist, so neither field is ever null.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

public final class ItemProofThumbBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnRemoveThumb;

  @NonNull
  public final ImageView ivThumb;

  /**
   * Private, so instances exist only after bind has found both children.
   */
  private ItemProofThumbBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnRemoveThumb, @NonNull ImageView ivThumb) {
    this.rootView = rootView;
    this.btnRemoveThumb = btnRemoveThumb;
    this.ivThumb = ivThumb;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProofThumbBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProofThumbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params. Attaching happens through addView
    // below when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_proof_thumb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProofThumbBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID below.
    int id;
    // btnRemoveThumb is checked before ivThumb. If both are missing, only btnRemoveThumb is
    // reported.
    missingId: {
      id = R.id.btnRemoveThumb;
      ImageButton btnRemoveThumb = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveThumb == null) {
        break missingId;
      }

      id = R.id.ivThumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws after both lookups succeed.
      return new ItemProofThumbBinding((FrameLayout) rootView, btnRemoveThumb, ivThumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view by its full resource name instead of returning a binding with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
