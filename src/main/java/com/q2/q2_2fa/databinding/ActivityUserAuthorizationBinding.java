/*
 * Gives typed access to the views of the activity_user_authorization layout, including the confirm
 * and deny buttons, device image, logo, explanation button, header text and two guidelines.
 * inflate builds the tree and passes its root to bind, which checks nine children by ID in a fixed
 * order and throws on the first one that is absent. The root is cast to ScrollView and stored
 * twice, once as the private rootView behind getRoot and once as the public userAuthRootScrollView
 * field, so both always name the same object.
 */
package com.q2.q2_2fa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.q2.q2_2fa.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.q2_ui_components.widgets.Q2TextView;

import androidx.viewbinding.ViewBindings;

public final class ActivityUserAuthorizationBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Guideline buttonGuideline;

  @NonNull
  public final Q2Button confirmAuthButton;

  @NonNull
  public final Q2Button denyAuthButton;

  @NonNull
  public final ImageView deviceTypeImage;

  @NonNull
  public final Button explanationButton;

  @NonNull
  public final ImageView fiLogo;

  @NonNull
  public final Guideline headerGuideline;

  @NonNull
  public final TextView overpannelHeaderTextView;

  @NonNull
  public final ScrollView userAuthRootScrollView;

  @NonNull
  public final Q2TextView userAuthText;

  /**
   * Private; instances come only from bind, after every view has been found.
   */
  private ActivityUserAuthorizationBinding(@NonNull ScrollView rootView,
      @NonNull Guideline buttonGuideline, @NonNull Q2Button confirmAuthButton,
      @NonNull Q2Button denyAuthButton, @NonNull ImageView deviceTypeImage,
      @NonNull Button explanationButton, @NonNull ImageView fiLogo,
      @NonNull Guideline headerGuideline, @NonNull TextView overpannelHeaderTextView,
      @NonNull ScrollView userAuthRootScrollView, @NonNull Q2TextView userAuthText) {
    this.rootView = rootView;
    this.buttonGuideline = buttonGuideline;
    this.confirmAuthButton = confirmAuthButton;
    this.denyAuthButton = denyAuthButton;
    this.deviceTypeImage = deviceTypeImage;
    this.explanationButton = explanationButton;
    this.fiLogo = fiLogo;
    this.headerGuideline = headerGuideline;
    this.overpannelHeaderTextView = overpannelHeaderTextView;
    this.userAuthRootScrollView = userAuthRootScrollView;
    this.userAuthText = userAuthText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; with no parent, layout parameters from the layout's top element
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false even when attachToParent is true, so the value returned is the layout's
    // own ScrollView rather than the parent; the manual addView keeps the attach behavior.
    View root = inflater.inflate(R.layout.activity_user_authorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAuthorizationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID and is reported if that view is missing.
    int id;
    // Lookups run in this order and stop at the first null, so only the earliest missing view is
    // reported.
    missingId: {
      id = R.id.button_guideline;
      Guideline buttonGuideline = ViewBindings.findChildViewById(rootView, id);
      if (buttonGuideline == null) {
        break missingId;
      }

      id = R.id.confirm_auth_button;
      Q2Button confirmAuthButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmAuthButton == null) {
        break missingId;
      }

      id = R.id.deny_auth_button;
      Q2Button denyAuthButton = ViewBindings.findChildViewById(rootView, id);
      if (denyAuthButton == null) {
        break missingId;
      }

      id = R.id.device_type_image;
      ImageView deviceTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeImage == null) {
        break missingId;
      }

      id = R.id.explanation_button;
      Button explanationButton = ViewBindings.findChildViewById(rootView, id);
      if (explanationButton == null) {
        break missingId;
      }

      id = R.id.fi_logo;
      ImageView fiLogo = ViewBindings.findChildViewById(rootView, id);
      if (fiLogo == null) {
        break missingId;
      }

      id = R.id.header_guideline;
      Guideline headerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (headerGuideline == null) {
        break missingId;
      }

      id = R.id.overpannel_header_TextView;
      TextView overpannelHeaderTextView = ViewBindings.findChildViewById(rootView, id);
      if (overpannelHeaderTextView == null) {
        break missingId;
      }

      // The root itself fills the userAuthRootScrollView field; this cast does not touch id, so a
      // root of another type throws ClassCastException rather than the missing-view message, and
      // only once the first eight lookups have passed.
      ScrollView userAuthRootScrollView = (ScrollView) rootView;

      id = R.id.user_auth_text;
      Q2TextView userAuthText = ViewBindings.findChildViewById(rootView, id);
      if (userAuthText == null) {
        break missingId;
      }

      return new ActivityUserAuthorizationBinding((ScrollView) rootView, buttonGuideline,
          confirmAuthButton, denyAuthButton, deviceTypeImage, explanationButton, fiLogo,
          headerGuideline, overpannelHeaderTextView, userAuthRootScrollView, userAuthText);
    }
    // Turns the failed ID into its full resource name; if confirm_auth_button is absent, id was
    // set to it just before the break and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
