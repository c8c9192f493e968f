/*
 * Gathers the delivery list layout's LinearLayout root and its fifteen required children into one
 * object: seven chip buttons, a search field, a RecyclerView, four tab containers and two text
 * views. inflate builds the tree and delegates to bind. bind finds each child by ID in a fixed
 * order and constructs the object only if none is missing; otherwise it throws, naming the first
 * absent ID. Callers holding an already inflated view can skip inflate. Afterwards they read the
 * public final fields or call getRoot.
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

public final class ActivityDeliveryListBinding implements ViewBinding {
  /**
   * Top-level view of the layout; bind only ever stores the same view it was given, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button chipAll;

  @NonNull
  public final Button chipAssigned;

  @NonNull
  public final Button chipDelivered;

  @NonNull
  public final Button chipFailed;

  @NonNull
  public final Button chipPicked;

  @NonNull
  public final Button chipProgress;

  @NonNull
  public final Button chipTransit;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView rvDeliveries;

  @NonNull
  public final LinearLayout tabChat;

  @NonNull
  public final LinearLayout tabDeliveries;

  @NonNull
  public final LinearLayout tabHome;

  @NonNull
  public final LinearLayout tabSettings;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTabBadge;

  /**
   * Private, so bind is the only path that creates a binding, and it calls this only after every
   * argument has been found non-null.
   */
  private ActivityDeliveryListBinding(@NonNull LinearLayout rootView, @NonNull Button chipAll,
      @NonNull Button chipAssigned, @NonNull Button chipDelivered, @NonNull Button chipFailed,
      @NonNull Button chipPicked, @NonNull Button chipProgress, @NonNull Button chipTransit,
      @NonNull EditText etSearch, @NonNull RecyclerView rvDeliveries, @NonNull LinearLayout tabChat,
      @NonNull LinearLayout tabDeliveries, @NonNull LinearLayout tabHome,
      @NonNull LinearLayout tabSettings, @NonNull TextView tvEmpty, @NonNull TextView tvTabBadge) {
    this.rootView = rootView;
    this.chipAll = chipAll;
    this.chipAssigned = chipAssigned;
    this.chipDelivered = chipDelivered;
    this.chipFailed = chipFailed;
    this.chipPicked = chipPicked;
    this.chipProgress = chipProgress;
    this.chipTransit = chipTransit;
    this.etSearch = etSearch;
    this.rvDeliveries = rvDeliveries;
    this.tabChat = tabChat;
    this.tabDeliveries = tabDeliveries;
    this.tabHome = tabHome;
    this.tabSettings = tabSettings;
    this.tvEmpty = tvEmpty;
    this.tvTabBadge = tvTabBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeliveryListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, leaving the caller to put the
    // returned root into a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeliveryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the new root and not parent.
    // Attaching, when requested, is done separately. That path needs a non-null parent, or addView
    // cannot be called.
    View root = inflater.inflate(R.layout.activity_delivery_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeliveryListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    // The labeled block gives every failed lookup a single exit. A break skips the remaining
    // lookups and the constructor call, and continues at the error path below with id set.
    missingId: {
      id = R.id.chipAll;
      Button chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipAssigned;
      Button chipAssigned = ViewBindings.findChildViewById(rootView, id);
      if (chipAssigned == null) {
        break missingId;
      }

      id = R.id.chipDelivered;
      Button chipDelivered = ViewBindings.findChildViewById(rootView, id);
      if (chipDelivered == null) {
        break missingId;
      }

      id = R.id.chipFailed;
      Button chipFailed = ViewBindings.findChildViewById(rootView, id);
      if (chipFailed == null) {
        break missingId;
      }

      id = R.id.chipPicked;
      Button chipPicked = ViewBindings.findChildViewById(rootView, id);
      if (chipPicked == null) {
        break missingId;
      }

      id = R.id.chipProgress;
      Button chipProgress = ViewBindings.findChildViewById(rootView, id);
      if (chipProgress == null) {
        break missingId;
      }

      id = R.id.chipTransit;
      Button chipTransit = ViewBindings.findChildViewById(rootView, id);
      if (chipTransit == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.rvDeliveries;
      RecyclerView rvDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (rvDeliveries == null) {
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

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvTabBadge;
      TextView tvTabBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBadge == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order: chipAll through chipTransit, then
      // etSearch, rvDeliveries, the four tabs, tvEmpty and tvTabBadge. Swapping two arguments of
      // the same type, such as two Buttons, would still compile but would store each view under
      // the other's field.
      return new ActivityDeliveryListBinding((LinearLayout) rootView, chipAll, chipAssigned,
          chipDelivered, chipFailed, chipPicked, chipProgress, chipTransit, etSearch, rvDeliveries,
          tabChat, tabDeliveries, tabHome, tabSettings, tvEmpty, tvTabBadge);
    }
    // Lookups stop at the first gap. For example, with all seven chips and etSearch present but
    // rvDeliveries absent, the ninth lookup breaks out and the message names rvDeliveries. A
    // second missing view later in the order, such as tvEmpty, is reported only once the earlier
    // one exists.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException thrown here at bind time, rather than
    // later when code first touches the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
