/*
 * Maps the item_chat layout to five typed child views under a LinearLayout root: an attachment
 * image, a bubble container and three text views. Both inflate overloads inflate the layout and
 * then call bind. bind verifies each child by ID before the private constructor stores them, and
 * any missing child ends the call with an exception.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

public final class ItemChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChatAttach;

  @NonNull
  public final LinearLayout llBubble;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvReadStatus;

  @NonNull
  public final TextView tvTime;

  /**
   * Private, so every instance passes through bind's null checks first.
   */
  private ItemChatBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChatAttach,
      @NonNull LinearLayout llBubble, @NonNull TextView tvBody, @NonNull TextView tvReadStatus,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivChatAttach = ivChatAttach;
    this.llBubble = llBubble;
    this.tvBody = tvBody;
    this.tvReadStatus = tvReadStatus;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout params come from the layout alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Never attaches through the inflater. The parent, if given, only sets up the layout params,
    // and attaching is done afterwards by addView.
    View root = inflater.inflate(R.layout.item_chat, parent, false);
    // Calling with attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID below.
    int id;
    // Lookups run in the order ivChatAttach, llBubble, tvBody, tvReadStatus, tvTime, and the first
    // null one stops the rest.
    missingId: {
      id = R.id.ivChatAttach;
      ImageView ivChatAttach = ViewBindings.findChildViewById(rootView, id);
      if (ivChatAttach == null) {
        break missingId;
      }

      id = R.id.llBubble;
      LinearLayout llBubble = ViewBindings.findChildViewById(rootView, id);
      if (llBubble == null) {
        break missingId;
      }

      id = R.id.tvBody;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvReadStatus;
      TextView tvReadStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvReadStatus == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout. It is reached only
      // when all five views were found.
      return new ItemChatBinding((LinearLayout) rootView, ivChatAttach, llBubble, tvBody,
          tvReadStatus, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first missing view. For example, if
    // tvReadStatus is absent, tvTime is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
