package com.q2.app.core.ui.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;

/**
 * Links each annotated field of BiometricsCaptureFragment to its view by ID and sends cancel and
 * authorize clicks to cancelClicked and authorizeClicked. The constructor fails at once if a
 * required view is missing or has the wrong type. The fragment keeps this object as its Unbinder.
 * unbind clears every field and listener, and can succeed only once per instance.
 */
@SuppressWarnings("unchecked")
public class BiometricsCaptureFragment_ViewBinding implements Unbinder {
  private BiometricsCaptureFragment target;

  /**
   * The two clickable views are kept so unbind can remove their listeners after the target's
   * fields have been cleared.
   */
  private View view7f0a00a3;
  private View view7f0a007a;

  public BiometricsCaptureFragment_ViewBinding(final BiometricsCaptureFragment target, View source) {
    this.target = target;

    View view;
    target.background = Utils.findRequiredViewAsType(source, R.id.layout, "field 'background'", RelativeLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", Q2TextView.class);
    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.touch_account_auth_information_text, "field 'infoTextView'", Q2TextView.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", Q2TextView.class);
    target.userNameEditText = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userNameEditText'", Q2EditText.class);
    target.passWordEditText = Utils.findRequiredViewAsType(source, R.id.passWord, "field 'passWordEditText'", Q2EditText.class);
    // Found first as a plain View, so the error text can name both the field and the click method,
    // then cast to the field's type.
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancelClicked'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Q2Button.class);
    view7f0a00a3 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so one burst of taps calls
    // cancelClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.authorizeButton, "field 'authorizeButton' and method 'authorizeClicked'");
    target.authorizeButton = Utils.castView(view, R.id.authorizeButton, "field 'authorizeButton'", Q2Button.class);
    view7f0a007a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.authorizeClicked();
      }
    });
    target.overlay = Utils.findRequiredViewAsType(source, R.id.touch_auth_success_overlay, "field 'overlay'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BiometricsCaptureFragment target = this.target;
    // A second unbind on the same instance throws, so callers must replace their Unbinder after
    // each rebind, as orientationChange returns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call to unbind is detected by the check above.
    this.target = null;

    target.background = null;
    target.headerText = null;
    target.infoTextView = null;
    target.errorView = null;
    target.userNameEditText = null;
    target.passWordEditText = null;
    target.cancelButton = null;
    target.authorizeButton = null;
    target.overlay = null;

    // Removing the listeners stops the views from calling back into the fragment after the
    // bindings are gone.
    view7f0a00a3.setOnClickListener(null);
    view7f0a00a3 = null;
    view7f0a007a.setOnClickListener(null);
    view7f0a007a = null;
  }
}
