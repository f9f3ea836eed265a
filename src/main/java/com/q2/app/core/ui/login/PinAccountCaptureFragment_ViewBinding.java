/*
 * Connects PinAccountCaptureFragment's view fields and click handlers to an inflated layout, and
 * undoes that on unbind. The constructor looks up each view by id, failing if a view is missing or
 * of the wrong type, and wires the two buttons to cancelClicked and authorizeClicked through
 * debouncing listeners. unbind nulls the fragment's fields and removes the listeners, and can
 * succeed only once.
 */
package com.q2.app.core.ui.login;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;

public class PinAccountCaptureFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the bindings as cleared.
     */
    private PinAccountCaptureFragment target;

    /**
     * Kept so that unbind can remove the click listeners from these views.
     */
    private View viewCancelButton;
    private View viewAuthorizeButton;

    public PinAccountCaptureFragment_ViewBinding(final PinAccountCaptureFragment target, View source) {
        this.target = target;

        View view;
        target.background = Utils.findRequiredViewAsType(source, R.id.layout, "field 'background'", RelativeLayout.class);
        target.infoTextView = Utils.findRequiredViewAsType(source, R.id.passcode_account_auth_info_text, "field 'infoTextView'", Q2TextView.class);
        target.headerText = Utils.findRequiredViewAsType(source, R.id.headerText, "field 'headerText'", Q2TextView.class);
        target.errorView = Utils.findRequiredViewAsType(source, R.id.errorView, "field 'errorView'", Q2TextView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", Q2EditText.class);
        target.passWord = Utils.findRequiredViewAsType(source, R.id.passWord, "field 'passWord'", Q2EditText.class);
        view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancelClicked'");
        target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Q2Button.class);
        viewCancelButton = view;
        // The debouncing listener collapses rapid repeated taps into a single call of the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.authorizeButton, "field 'authorizeButton' and method 'authorizeClicked'");
        target.authorizeButton = Utils.castView(view, R.id.authorizeButton, "field 'authorizeButton'", Q2Button.class);
        viewAuthorizeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.authorizeClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is used because this.target is cleared before the fields are nulled; a
        // second unbind finds null and throws.
        PinAccountCaptureFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.background = null;
        target.infoTextView = null;
        target.headerText = null;
        target.errorView = null;
        target.userName = null;
        target.passWord = null;
        target.cancelButton = null;
        target.authorizeButton = null;

        // Removing the listeners drops the views' references to the fragment through the anonymous
        // listener classes.
        viewCancelButton.setOnClickListener(null);
        viewCancelButton = null;
        viewAuthorizeButton.setOnClickListener(null);
        viewAuthorizeButton = null;
    }
}
