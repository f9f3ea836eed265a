/*
 * Binds the push enrollment learn-more layout: inflate inflates the layout and passes its root to
 * bind, which looks up each required child by ID and builds the binding, or throws naming the
 * first ID it could not find. Callers use the public fields as typed views and getRoot for the
 * view to place on screen.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.q2.push.R;

/**
 * Holds typed references to the views of the push enrollment learn-more layout.
 */
public final class PushEnrollmentLearnMoreBinding {
  /**
   * Top view of the layout; bind casts the given root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar header;

  @NonNull
  public final TextView notificationHeader;

  @NonNull
  public final TextView notificationSettingsHeader;

  @NonNull
  public final Button okBtn;

  @NonNull
  public final TextView secHeader;

  @NonNull
  public final TextView trustedDevicesHeader;

  @NonNull
  public final TextView twoFactorHeader;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private PushEnrollmentLearnMoreBinding(@NonNull LinearLayout rootView, @NonNull Toolbar header,
      @NonNull TextView notificationHeader, @NonNull TextView notificationSettingsHeader,
      @NonNull Button okBtn, @NonNull TextView secHeader, @NonNull TextView trustedDevicesHeader,
      @NonNull TextView twoFactorHeader) {
    this.rootView = rootView;
    this.header = header;
    this.notificationHeader = notificationHeader;
    this.notificationSettingsHeader = notificationSettingsHeader;
    this.okBtn = okBtn;
    this.secHeader = secHeader;
    this.trustedDevicesHeader = trustedDevicesHeader;
    this.twoFactorHeader = twoFactorHeader;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PushEnrollmentLearnMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PushEnrollmentLearnMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view itself, so the parent still supplies
    // layout params while the returned view is the layout's root rather than the parent.
    View root = inflater.inflate(R.layout.push_enrollment_learn_more, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PushEnrollmentLearnMoreBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID and is reported if that view is missing.
    int id;
    // Labeled block: a failed lookup breaks out to the throw below with id still holding the
    // missing view's ID; if every lookup succeeds, the block returns from inside.
    missingId: {
      id = R.id.header;
      // Looks up the view with this ID under rootView; null means the layout lacks it.
      Toolbar header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.notification_header;
      TextView notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }

      id = R.id.notification_settings_header;
      TextView notificationSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsHeader == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.sec_header;
      TextView secHeader = ViewBindings.findChildViewById(rootView, id);
      if (secHeader == null) {
        break missingId;
      }

      id = R.id.trusted_devices_header;
      TextView trustedDevicesHeader = ViewBindings.findChildViewById(rootView, id);
      if (trustedDevicesHeader == null) {
        break missingId;
      }

      id = R.id.two_factor_header;
      TextView twoFactorHeader = ViewBindings.findChildViewById(rootView, id);
      if (twoFactorHeader == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; another root type throws ClassCastException.
      return new PushEnrollmentLearnMoreBinding((LinearLayout) rootView, header,
          notificationHeader, notificationSettingsHeader, okBtn, secHeader, trustedDevicesHeader,
          twoFactorHeader);
    }
    // getResourceName gives the full name in the form package:type/entry, so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
