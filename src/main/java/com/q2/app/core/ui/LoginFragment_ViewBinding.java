/*
 * Binds a LoginFragment's view fields to the views under a source view and wires the touch and PIN
 * buttons to the fragment's click methods. The constructor does every lookup in one pass. Each
 * lookup is by id, with a type check where a class is given, and Butter Knife's Utils throws if a
 * required view is missing or has the wrong type. unbind undoes this: it nulls every bound field,
 * detaches both click listeners and drops the target. A second call on the same binding fails.
 */
package com.q2.app.core.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.q2quickview.Q2QuickView;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the views. It is nulled by unbind, and that null is how a repeated unbind
   * is detected.
   */
  private LoginFragment target;

  /**
   * Keeps the touch button's view so unbind can remove its listener after the fragment's
   * mTouchIdButton field has been nulled.
   */
  private View touchButtonView;

  /**
   * Keeps the PIN button's view for the same reason, because mPinButton is nulled before the
   * listeners are removed.
   */
  private View pinButtonView;

  /**
   * source is the root searched for every id. All lookups must succeed or construction throws,
   * leaving the fragment partly bound.
   */
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    // Shared by the two buttons that need both a field and a listener. Each is first found as a
    // plain View, then cast, so the listener goes on the very view stored in the field.
    View view;
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.login_main_error_login, "field 'mErrorView'", TextView.class);
    target.mAlernativeLoginArea = Utils.findRequiredViewAsType(source, R.id.login_main_alternate_login_area, "field 'mAlernativeLoginArea'", LinearLayout.class);
    // The description names both the field and the method, so a failed lookup reports both
    // bindings it would break.
    view = Utils.findRequiredView(source, R.id.login_main_touch_id_button, "field 'mTouchIdButton' and method 'touchButtonClicked'");
    target.mTouchIdButton = Utils.castView(view, R.id.login_main_touch_id_button, "field 'mTouchIdButton'", LinearLayout.class);
    touchButtonView = view;
    // Butter Knife's debouncing listener drops a click that arrives before clicks are re-enabled
    // on a later main-thread pass. A fast double tap therefore reaches touchButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.touchButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_main_pin_button, "field 'mPinButton' and method 'pinButtonClicked'");
    target.mPinButton = Utils.castView(view, R.id.login_main_pin_button, "field 'mPinButton'", LinearLayout.class);
    pinButtonView = view;
    // The same debouncing as the touch button, so a double tap on the PIN button calls
    // pinButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pinButtonClicked();
      }
    });
    target.mPinTitle = Utils.findRequiredViewAsType(source, R.id.pin_code_text, "field 'mPinTitle'", TextView.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.login_main_dynamic_content_container, "field 'mContentContainer'", FlowLayout.class);
    target.mSecondaryContainer = Utils.findRequiredViewAsType(source, R.id.login_main_secondary_content_container, "field 'mSecondaryContainer'", LinearLayout.class);
    target.mComplianceContainer = Utils.findRequiredViewAsType(source, R.id.login_main_dynamic_logos, "field 'mComplianceContainer'", LinearLayout.class);
    target.mFooter = Utils.findRequiredViewAsType(source, R.id.login_main_footer, "field 'mFooter'", LinearLayout.class);
    target.mFooterText = Utils.findRequiredViewAsType(source, R.id.login_main_footer_text, "field 'mFooterText'", TextView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.login_main_background, "field 'mBackground'", RelativeLayout.class);
    target.mLogoWrapper = Utils.findRequiredViewAsType(source, R.id.login_main_logo_wrapper, "field 'mLogoWrapper'", LinearLayout.class);
    target.mLogo = Utils.findRequiredViewAsType(source, R.id.login_main_logo, "field 'mLogo'", ImageView.class);
    target.loginMainBackgroundImageView = Utils.findRequiredViewAsType(source, R.id.login_main_background_image_view, "field 'loginMainBackgroundImageView'", ImageView.class);
    target.mHeaderBorder = Utils.findRequiredViewAsType(source, R.id.login_main_header_border, "field 'mHeaderBorder'", LinearLayout.class);
    target.mBody = Utils.findRequiredViewAsType(source, R.id.login_main_body, "field 'mBody'", LinearLayout.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUserName'", EditText.class);
    target.mPassWord = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassWord'", EditText.class);
    target.mRememberMe = Utils.findRequiredViewAsType(source, R.id.rememberme, "field 'mRememberMe'", CheckBox.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.login_main_btn_sign_in, "field 'submitButton'", Button.class);
    target.touchButtonText = Utils.findRequiredViewAsType(source, R.id.login_main_touch_id_button_text, "field 'touchButtonText'", TextView.class);
    target.pinButtonText = Utils.findRequiredViewAsType(source, R.id.login_main_pin_button_text, "field 'pinButtonText'", TextView.class);
    target.qvView = Utils.findRequiredViewAsType(source, R.id.login_main_qv_view, "field 'qvView'", Q2QuickView.class);
    target.loginScrollView = Utils.findRequiredViewAsType(source, R.id.login_main_scroll_view, "field 'loginScrollView'", ScrollView.class);
    // Bound as a plain View with no class check, so any view type with this id is accepted.
    target.keyboardFillerView = Utils.findRequiredView(source, R.id.keyboard_filler_view, "field 'keyboardFillerView'");
    target.statusBarFillerView = Utils.findRequiredView(source, R.id.status_bar_filler_view, "field 'statusBarFillerView'");
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // Rejects a second unbind instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the binding's reference first, so the fragment is no longer held by this binding once
    // unbind ends.
    this.target = null;

    target.mErrorView = null;
    target.mAlernativeLoginArea = null;
    target.mTouchIdButton = null;
    target.mPinButton = null;
    target.mPinTitle = null;
    target.mContentContainer = null;
    target.mSecondaryContainer = null;
    target.mComplianceContainer = null;
    target.mFooter = null;
    target.mFooterText = null;
    target.mBackground = null;
    target.mLogoWrapper = null;
    target.mLogo = null;
    target.loginMainBackgroundImageView = null;
    target.mHeaderBorder = null;
    target.mBody = null;
    target.mUserName = null;
    target.mPassWord = null;
    target.mRememberMe = null;
    target.submitButton = null;
    target.touchButtonText = null;
    target.pinButtonText = null;
    target.qvView = null;
    target.loginScrollView = null;
    target.keyboardFillerView = null;
    target.statusBarFillerView = null;
    target.passwordLayout = null;

    // Listeners are removed through the saved views, not the fragment's fields, which were nulled
    // just above. The saved references are then dropped too.
    touchButtonView.setOnClickListener(null);
    touchButtonView = null;
    pinButtonView.setOnClickListener(null);
    pinButtonView = null;
  }
}
