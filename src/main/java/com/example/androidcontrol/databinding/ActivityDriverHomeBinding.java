/*
 * Turns the driver home layout into an object holding its LinearLayout root and eighteen required
 * children: two buttons, two card containers, four tab containers and ten text views. inflate
 * creates the tree from the layout resource and passes its root to bind. bind looks up each child
 * by ID in a fixed order, stopping at the first one not found. If all are present it hands them to
 * the private constructor, and if one is missing it throws with that ID's resource name. Consumers
 * use the public final fields to reach each view and getRoot for the whole tree.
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

/**
 * Implements ViewBinding, so code that works with any binding can get the root view through
 * getRoot without knowing the concrete type.
 */
public final class ActivityDriverHomeBinding implements ViewBinding {
  /**
   * Declared as LinearLayout, which is why bind must cast the generic View it receives before
   * calling the constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned exactly once, in the constructor, and is non-null because bind
   * refuses to construct with any view absent.
   */
  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final LinearLayout cardChat;

  @NonNull
  public final LinearLayout cardDeliveries;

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
  public final TextView tvDate;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvMenuBadge;

  @NonNull
  public final TextView tvPending;

  @NonNull
  public final TextView tvStatsHint;

  @NonNull
  public final TextView tvTabBadge;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTransit;

  @NonNull
  public final TextView tvWelcome;

  /**
   * Only bind calls this, and only after all eighteen lookups succeed, so no field here can hold
   * null.
   */
  private ActivityDriverHomeBinding(@NonNull LinearLayout rootView, @NonNull Button btnLogout,
      @NonNull Button btnRefresh, @NonNull LinearLayout cardChat,
      @NonNull LinearLayout cardDeliveries, @NonNull LinearLayout tabChat,
      @NonNull LinearLayout tabDeliveries, @NonNull LinearLayout tabHome,
      @NonNull LinearLayout tabSettings, @NonNull TextView tvArea, @NonNull TextView tvDate,
      @NonNull TextView tvDone, @NonNull TextView tvMenuBadge, @NonNull TextView tvPending,
      @NonNull TextView tvStatsHint, @NonNull TextView tvTabBadge, @NonNull TextView tvTotal,
      @NonNull TextView tvTransit, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.btnRefresh = btnRefresh;
    this.cardChat = cardChat;
    this.cardDeliveries = cardDeliveries;
    this.tabChat = tabChat;
    this.tabDeliveries = tabDeliveries;
    this.tabHome = tabHome;
    this.tabSettings = tabSettings;
    this.tvArea = tvArea;
    this.tvDate = tvDate;
    this.tvDone = tvDone;
    this.tvMenuBadge = tvMenuBadge;
    this.tvPending = tvPending;
    this.tvStatsHint = tvStatsHint;
    this.tvTabBadge = tvTabBadge;
    this.tvTotal = tvTotal;
    this.tvTransit = tvTransit;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriverHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false. Nothing is attached, and the root
    // gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value the layout's own root; with true it would
    // return parent instead, and bind would search the wrong tree. The parent argument still lets
    // the root's layout parameters be generated for that container.
    View root = inflater.inflate(R.layout.activity_driver_home, parent, false);
    // Attaching is performed here instead, after inflation. A true flag with a null parent fails
    // at addView, so callers wanting attachment must supply a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriverHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    // Any break from this block jumps past the constructor call to the error path, so the
    // constructor is reached only when no lookup failed.
    missingId: {
      // id is assigned before every lookup rather than after. Whichever lookup breaks out
      // therefore leaves its own ID behind for the error message.
      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.cardChat;
      LinearLayout cardChat = ViewBindings.findChildViewById(rootView, id);
      if (cardChat == null) {
        break missingId;
      }

      id = R.id.cardDeliveries;
      LinearLayout cardDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (cardDeliveries == null) {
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

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvMenuBadge;
      TextView tvMenuBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuBadge == null) {
        break missingId;
      }

      id = R.id.tvPending;
      TextView tvPending = ViewBindings.findChildViewById(rootView, id);
      if (tvPending == null) {
        break missingId;
      }

      id = R.id.tvStatsHint;
      TextView tvStatsHint = ViewBindings.findChildViewById(rootView, id);
      if (tvStatsHint == null) {
        break missingId;
      }

      id = R.id.tvTabBadge;
      TextView tvTabBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvTabBadge == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.tvTransit;
      TextView tvTransit = ViewBindings.findChildViewById(rootView, id);
      if (tvTransit == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // Parameter order is root, the two buttons, the two cards, the four tabs, then the ten text
      // views in the sequence they were looked up. Reordering arguments of the same type would
      // compile but bind views to the wrong fields.
      return new ActivityDriverHomeBinding((LinearLayout) rootView, btnLogout, btnRefresh, cardChat,
          cardDeliveries, tabChat, tabDeliveries, tabHome, tabSettings, tvArea, tvDate, tvDone,
          tvMenuBadge, tvPending, tvStatsHint, tvTabBadge, tvTotal, tvTransit, tvWelcome);
    }
    // For example, if only tvPending were absent, the thirteen earlier lookups would pass, id
    // would be R.id.tvPending, and getResourceName would yield that entry's full name for the
    // message. Later IDs such as tvWelcome are never checked in that call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
