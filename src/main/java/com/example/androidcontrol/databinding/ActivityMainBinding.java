/*
 * Binds the login screen layout. Its root is a ScrollView, and bind requires six children: two
 * buttons, two text fields and two text views. inflate creates the tree and passes the root to
 * bind. bind looks up the children by ID in a fixed order and constructs the binding only when all
 * six are found. Otherwise it throws an exception naming the first missing ID.
 */
package com.example.androidcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.androidcontrol.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Typed as ScrollView, unlike the LinearLayout roots used for the other screens. bind's cast
   * therefore requires this layout's top element to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnTestNotification;

  @NonNull
  public final EditText etDriverId;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final TextView tvDiagnostics;

  @NonNull
  public final TextView tvStatus;

  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnLogin,
      @NonNull Button btnTestNotification, @NonNull EditText etDriverId,
      @NonNull EditText etPassword, @NonNull TextView tvDiagnostics, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnTestNotification = btnTestNotification;
    this.etDriverId = etDriverId;
    this.etPassword = etPassword;
    this.tvDiagnostics = tvDiagnostics;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the ScrollView itself, which bind needs. The
    // optional addView that follows requires parent to be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnTestNotification;
      Button btnTestNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnTestNotification == null) {
        break missingId;
      }

      id = R.id.etDriverId;
      EditText etDriverId = ViewBindings.findChildViewById(rootView, id);
      if (etDriverId == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.tvDiagnostics;
      TextView tvDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagnostics == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. Arguments follow the constructor's order, and
      // swapping the two EditTexts or the two TextViews would still compile but bind them to each
      // other's fields.
      return new ActivityMainBinding((ScrollView) rootView, btnLogin, btnTestNotification, etDriverId,
          etPassword, tvDiagnostics, tvStatus);
    }
    // id names the first lookup that failed. For example, if btnLogin and btnTestNotification
    // exist but etDriverId does not, the message carries the resource name of etDriverId and the
    // password lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
