/*
 * Binds the chat layout's views into one object. inflate builds the view tree and passes its root
 * to bind. bind looks up each of the ten required children by ID, and only when every one is found
 * does it pass them, with the root, to the private constructor. Code that already holds an
 * inflated tree can call bind directly. Because every field is final and set once, a binding is
 * either complete or never created; a layout lacking any of the ten IDs fails inside bind with an
 * exception.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

public final class ActivityChatBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable from outside only through getRoot; bind casts it to
   * LinearLayout only after all child lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnChatAttach;

  @NonNull
  public final Button btnChatEmoji;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final RecyclerView rvChat;

  @NonNull
  public final LinearLayout tabChat;

  @NonNull
  public final LinearLayout tabDeliveries;

  @NonNull
  public final LinearLayout tabHome;

  @NonNull
  public final LinearLayout tabSettings;

  @NonNull
  public final TextView tvTabBadge;

  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull Button btnChatAttach,
      @NonNull Button btnChatEmoji, @NonNull Button btnSend, @NonNull EditText etMessage,
      @NonNull RecyclerView rvChat, @NonNull LinearLayout tabChat,
      @NonNull LinearLayout tabDeliveries, @NonNull LinearLayout tabHome,
      @NonNull LinearLayout tabSettings, @NonNull TextView tvTabBadge) {
    this.rootView = rootView;
    this.btnChatAttach = btnChatAttach;
    this.btnChatEmoji = btnChatEmoji;
    this.btnSend = btnSend;
    this.etMessage = etMessage;
    this.rvChat = rvChat;
    this.tabChat = tabChat;
    this.tabDeliveries = tabDeliveries;
    this.tabHome = tabHome;
    this.tabSettings = tabSettings;
    this.tvTabBadge = tvTabBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the returned root belongs to no container, so the
    // caller must place it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater so that it returns the layout's own root rather than
    // the parent, which bind needs. The parent is still given so the root's layout parameters are
    // built for that container, and attaching is then done by hand. When attachToParent is true,
    // parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnChatAttach;
      Button btnChatAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnChatAttach == null) {
        break missingId;
      }

      id = R.id.btnChatEmoji;
      Button btnChatEmoji = ViewBindings.findChildViewById(rootView, id);
      if (btnChatEmoji == null) {
        break missingId;
      }

      id = R.id.btnSend;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.rvChat;
      RecyclerView rvChat = ViewBindings.findChildViewById(rootView, id);
      if (rvChat == null) {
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

      id = R.id.tvTabBadge;
      TextView tvTabBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBadge == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned a view; the cast requires the layout's top
      // element to be a LinearLayout.
      return new ActivityChatBinding((LinearLayout) rootView, btnChatAttach, btnChatEmoji, btnSend,
          etMessage, rvChat, tabChat, tabDeliveries, tabHome, tabSettings, tvTabBadge);
    }
    // Every break lands here with id still holding the first ID whose lookup returned null. For
    // example, if etMessage is absent, the lookups for btnChatAttach, btnChatEmoji and btnSend
    // pass and id is R.id.etMessage, so the message ends with that entry's full resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
