/*
 * Runs a two-step four-digit PIN enrollment on four single-character boxes. A text watcher moves
 * focus to the next empty box, a key listener handles backspace, and a focus listener pulls focus
 * back to the leftmost empty box. When the fourth box fills, evaluatePin keeps the entry as the
 * first PIN and slides the content out and back in for confirmation. On the second pass, a match
 * stores the PIN through PinAuthentication, shows the overlay and schedules finishEnrollment after
 * 3000 ms, while a mismatch shows the error and clears the boxes; firstPinAccepted and firstPin
 * carry the state between the passes.
 */
package com.q2.app.core.ui.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.core.StoreEventBasedJavascriptEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.SystemUtils;
import com.q2.app.core.utils.login.PinAuthentication;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import analytics.AnalyticsEvent;

import java.util.HashMap;

public class PinCaptureFragment extends Q2Fragment {

    // Constants
    private final static String TAG = "PinCaptureFragment";
    /**
     * Returned by ButterKnife.bind in onCreateView and released as the last step of onDestroyView.
     */
    private Unbinder mUnbinder;
    /**
     * Set to true on the first full entry and never reset in this class, so after a mismatch the
     * next full entry is compared with firstPin again rather than starting enrollment over.
     */
    private Boolean firstPinAccepted = false;
    /**
     * The four box texts of the first entry joined in box order, e.g. boxes holding 1, 2, 3, 4
     * give "1234"; the confirmation entry is compared against this.
     */
    private String firstPin = "";
    /**
     * Runs the delayed finishEnrollment, so that a tap on the overlay or closing the view can
     * cancel it.
     */
    private final Handler finishHandler = new Handler();

    // Bind out views
    @BindView(R.id.content) LinearLayout content;
    @BindView(R.id.closeButton) LinearLayout closeButton;
    /**
     * Stays hidden until a confirmed match; a tap on it runs successClosing.
     */
    @BindView(R.id.overlay) LinearLayout overlay;
    @BindView(R.id.layout) RelativeLayout background;
    @BindView(R.id.headerText) Q2TextView headerText;
    @BindView(R.id.title) Q2TextView title;
    @BindView(R.id.errorView) Q2TextView errorView;
    /**
     * The listeners below assume these four boxes fill strictly in order from code1 to code4.
     */
    @BindView(R.id.code1) Q2EditText code1;
    @BindView(R.id.code2) Q2EditText code2;
    @BindView(R.id.code3) Q2EditText code3;
    @BindView(R.id.code4) Q2EditText code4;

    // Listen to our key events for backspace character
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the key-down half of DEL and only when the filled boxes form a prefix.
            // It clears the last filled box and focuses the box before it, e.g. with code1 to
            // code3 filled it clears code3 and focuses code2. The clearing setText also fires the
            // watcher's afterTextChanged.
            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (!code1.getText().toString().isEmpty() && code2.getText().toString().isEmpty() && code3.getText().toString().isEmpty() && code4.getText().toString().isEmpty()) {
                    code1.setText("");
                    code1.requestFocus();
                } else if (!code1.getText().toString().isEmpty() && !code2.getText().toString().isEmpty() && code3.getText().toString().isEmpty() && code4.getText().toString().isEmpty()) {
                    code2.setText("");
                    code1.requestFocus();
                } else if (!code1.getText().toString().isEmpty() && !code2.getText().toString().isEmpty() && !code3.getText().toString().isEmpty() && code4.getText().toString().isEmpty()) {
                    code3.setText("");
                    code2.requestFocus();
                } else if (!code1.getText().toString().isEmpty() && !code2.getText().toString().isEmpty() && !code3.getText().toString().isEmpty() && !code4.getText().toString().isEmpty()) {
                    code4.setText("");
                    code3.requestFocus();
                }
            }
            // Returning false leaves the event unconsumed, so the platform's own DEL handling
            // still runs on the focused box.
            return false;
        }
    };

    // Listen to our text changes
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit hides the mismatch error left over from a failed confirmation.
            errorView.setVisibility(View.GONE);
            errorView.setFocusable(true);
            errorView.setFocusableInTouchMode(true);

            // Temp remove watchers so we don't get into weird loops
            code1.removeTextChangedListener(watcher);
            // Without the detach, the setText("") calls below and in evaluatePin would re-enter
            // this method through the same watcher.
            code2.removeTextChangedListener(watcher);
            code3.removeTextChangedListener(watcher);
            code4.removeTextChangedListener(watcher);

            // If the first code is filled in and the others aren't...
            if (!code1.getText().toString().isEmpty() && code2.getText().toString().isEmpty() && code3.getText().toString().isEmpty() && code4.getText().toString().isEmpty()) {
                // Each branch matches one prefix-fill pattern and moves focus to the first empty
                // box; here code1 alone is filled, so focus goes to code2.
                code2.setText("");
                code3.setText("");
                code4.setText("");
                code2.requestFocus();
            } // enter number into second input
            else if (!code1.getText().toString().isEmpty() && !code2.getText().toString().isEmpty() && code3.getText().toString().isEmpty() && code4.getText().toString().isEmpty()) {
                code3.setText("");
                code4.setText("");
                code3.requestFocus();
            } // enter number into third input
            else if (!code1.getText().toString().isEmpty() && !code2.getText().toString().isEmpty() && !code3.getText().toString().isEmpty() && code4.getText().toString().isEmpty()) {
                code4.setText("");
                code4.requestFocus();
            } // enter number into last input, and we have the full pin
            else if (!code1.getText().toString().isEmpty() && !code2.getText().toString().isEmpty() && !code3.getText().toString().isEmpty() && !code4.getText().toString().isEmpty()) {
                // Runs while the watchers are detached, so evaluatePin's clearing of the boxes
                // does not re-enter afterTextChanged.
                evaluatePin();
            }

            // Restore watchers
            code1.addTextChangedListener(watcher);
            code2.addTextChangedListener(watcher);
            code3.addTextChangedListener(watcher);
            code4.addTextChangedListener(watcher);
        }
    };

    // Retrigger focus for any blank boxes so we never skip over one
    private View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // hasFocus is not checked, so this runs on both gaining and losing focus. Focus goes
            // to the leftmost empty earlier box, e.g. touching code4 with code1 filled and code2
            // empty sends focus to code2.
            if (v == code2) {
                if (code1.getText().toString().isEmpty())
                    code1.requestFocus();

            } else if (v == code3) {
                if (code1.getText().toString().isEmpty())
                    code1.requestFocus();
                else if (code2.getText().toString().isEmpty())
                    code2.requestFocus();

            } else if (v == code4) {
                if (code1.getText().toString().isEmpty())
                    code1.requestFocus();
                else if (code2.getText().toString().isEmpty())
                    code2.requestFocus();
                else if (code3.getText().toString().isEmpty())
                    code3.requestFocus();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Binding must happen before the listener setup below, because the code fields are null
        // until ButterKnife.bind fills them.
        View layout = inflater.inflate(R.layout.fragment_pin_capture, container, false);
        mUnbinder = ButterKnife.bind(this, layout);

        // Add our custom key handlers
        code1.addTextChangedListener(watcher);
        code1.setOnKeyListener(keyListener);
        code1.setOnFocusChangeListener(focus);
        // Each box gets the enrollment description here; evaluatePin switches it to the confirm
        // wording.
        code1.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_edittext_description));

        // Add our custom key handlers
        code2.addTextChangedListener(watcher);
        code2.setOnKeyListener(keyListener);
        code2.setOnFocusChangeListener(focus);
        code2.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_edittext_description));

        // Add our custom key handlers
        code3.addTextChangedListener(watcher);
        code3.setOnKeyListener(keyListener);
        code3.setOnFocusChangeListener(focus);
        code3.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_edittext_description));

        // Add our custom key handlers
        code4.addTextChangedListener(watcher);
        code4.setOnKeyListener(keyListener);
        code4.setOnFocusChangeListener(focus);
        code4.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_edittext_description));

        // Set focus and keyboard
        code1.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // Registration lets handleThemeRefresh receive ThemeRefreshEvent; it is paired with the
        // unregister in onDestroyView.
        ObserverBus.getInstance().registerToDefault(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending delayed finishEnrollment so it does not run after teardown, since that
        // method calls getView().
        finishHandler.removeCallbacksAndMessages(null);
        // Posted on every view teardown, whether the user cancelled, finished or left some other
        // way.
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(false));
        ObserverBus.getInstance().unregisterFromDefault(this);
        // Runs last because it nulls the bound view fields.
        mUnbinder.unbind();
    }

    // Runnable code to refresh this view and styling with a new theme
    @org.greenrobot.eventbus.Subscribe
    public void handleThemeRefresh (ThemeRefreshEvent event) {
        // No thread mode is given on the subscription, so the handler runs on the posting thread;
        // runOnUiThread moves the view changes to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }

    // Load and set our theming
    @Override
    public void setThemeOnView () {
        // Colors come as strings and are converted through SystemUtils for each view below.
        AppColors appColors = Theme.getThemeColors(requireContext());

        // Background stuff
        background.setBackground(SystemUtils.getDrawableFromColorString(appColors.contentBackgroundColor));

        // Headers and titles and what not
        headerText.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        BitmapDrawable closeIcon = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.common_close_icon);
        // Color.parseColor throws IllegalArgumentException on a malformed string; catching it logs
        // the failure, reports it to Bugsnag and lets the rest of the theming continue.
        try {
            closeIcon.setTint(Color.parseColor(appColors.buttonColor));
        } catch (Exception ex) {
            Log.d(TAG, "Exception setting tint for color: " + appColors.buttonColor + "\n\t: Exception: " + ex.getMessage());
            Bugsnag.notify(ex);
        }
        title.setTextColor(SystemUtils.getColorFromColorString(appColors.headerTextColor));
        errorView.setBackgroundColor(SystemUtils.getColorFromColorString(appColors.errorBackgroundColor));
        errorView.setTextColor(SystemUtils.getColorFromColorString(appColors.errorTextColor));

        // Now do our code boxes
        GradientDrawable boxBackground = SystemUtils.getDrawableWithBorderFromColorString(appColors.inputFieldColor, appColors.inputFieldBorderColor, 2);
        boxBackground.setCornerRadius(4);

        code1.setBackground(boxBackground);
        code1.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        code2.setBackground(boxBackground);
        code2.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        code3.setBackground(boxBackground);
        code3.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        code4.setBackground(boxBackground);
        code4.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
    }

    @OnClick(R.id.closeButton)
    void closeModal() {
        // Reports the cancel to analytics and to bus listeners, then asks for the sub-view to
        // close.
        new AnalyticsEvent("enrollmentCancelledPasscode").send();
        ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentCancelledPin", ""));
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent());
    }

    @OnClick(R.id.overlay)
    void successClosing() {
        // A tap skips the rest of the wait: the pending finishEnrollment runs now instead.
        finishHandler.removeCallbacksAndMessages(null);
        // Builds a new PinAuthentication for the active activity instead of reusing the instance
        // that stored the PIN.
        finishEnrollment(new PinAuthentication(getActivity()));
    }

    // Evaluate pin
    private void evaluatePin() {
        // First pass: keep the entry, clear the boxes and switch the title to the confirm header.
        if (!firstPinAccepted) {
            firstPinAccepted = true;
            firstPin = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
            code1.setText("");
            // The confirm wording makes screen readers announce the second step.
            code1.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_confirm_edittext_description));
            code2.setText("");
            code2.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_confirm_edittext_description));
            code3.setText("");
            code3.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_confirm_edittext_description));
            code4.setText("");
            code4.setContentDescription(getString(R.string._t_mob_android_a11y_login_passcodeenrollment_confirm_edittext_description));
            code1.requestFocus();
            title.setText(getString(R.string._t_settings_four_digit_passcode_confirm_passcode_header));

            // ta1 moves the content 1000 to the left over 400 ms. When it ends, ta2 brings it from
            // 1000 on the right back to 0 over 800 ms. setFillAfter holds each end position, so
            // the content does not jump back between the two steps.
            TranslateAnimation ta1 = new TranslateAnimation(0f, -1000f, 0f, 0f);
            final TranslateAnimation ta2 = new TranslateAnimation(1000f, 0f, 0f, 0f);
            ta1.setDuration(400);
            ta1.setFillAfter(true);
            ta1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chaining through the end callback keeps the two slides in order instead of
                    // overlapping.
                    content.startAnimation(ta2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ta2.setDuration(800);
            ta2.setFillAfter(true);
            content.startAnimation(ta1);
        } else {
            // Now run we check
            String newPin = code1.getText().toString() + code2.getText().toString() + code3.getText().toString() + code4.getText().toString();
            // Second pass: the confirmation entry, built the same way, must equal the first PIN.
            if (firstPin.equalsIgnoreCase(newPin)) {
                // Success!!!
                HashMap<String, Object> metaData = new HashMap<String, Object>();
                // Leaves a state breadcrumb with empty metadata, so later Bugsnag reports show
                // that enrollment succeeded.
                Bugsnag.leaveBreadcrumb("Passcode login " + " Enrollment", metaData, BreadcrumbType.STATE);

                // Save pin
                PinAuthentication pinAuth = new PinAuthentication(getActivity());
                // The PIN is stored before the overlay appears, so it is saved even if the delayed
                // finish is later cancelled by teardown.
                pinAuth.storePin(firstPin);
                // The keyboard is hidden only when some view holds focus, because the window token
                // comes from that view.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Show success message
                overlay.setVisibility(View.VISIBLE);

                // Fire in 3 seconds
                try {
                    // Login continues 3000 ms after the overlay appears, or at once on a tap on
                    // the overlay, which cancels this call.
                    finishHandler.postDelayed(() -> {
                        // Runs on the main thread through finishHandler; onDestroyView removes it
                        // if the view goes away first.
                        finishEnrollment(pinAuth);
                    }, 3000);
                } catch (Exception ex) {

                }
            } else {
                // Keyboard
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Fill in error
                errorView.setVisibility(View.VISIBLE);
                // Mismatch: the error is announced and focused for accessibility. Clearing the
                // boxes leaves firstPinAccepted true, so the user retries only the confirmation.
                errorView.announceForAccessibility(getString(R.string._t_mob_android_login_pin_mismatch));
                errorView.requestFocus();
                code1.setText("");
                code2.setText("");
                code3.setText("");
                code4.setText("");
            }
        }
    }

    // Finish login
    private void finishEnrollment(PinAuthentication pinAuth) {
        // The success message view is looked up from the root view. It is made focusable, given
        // the success description and focused, so that it gets announced.
        Q2TextView msg = (Q2TextView)getView().findViewById(R.id.msg);
        msg.setFocusableInTouchMode(true);
        msg.setFocusable(true);
        msg.setContentDescription(getString(R.string._t_mob_settings_passcode_success));
        msg.requestFocus();
        // Posted sticky, so subscribers that register after this point still receive the finished
        // event.
        ObserverBus.getInstance().postStickyToDefault(new AppEvent("enrollmentFinishedPin", ""));
        // Asks for the script enabling enrollment to be stored for the landing page.
        ObserverBus.getInstance().postToDefault(new StoreEventBasedJavascriptEvent("landingPage", "window.setEnrollment(true, '4DP');"));
        // Login continues only after the events above have been posted.
        pinAuth.proceedWithLogin();
    }

    @Override
    protected String setFragmentTAG() {
        // Returns the same constant that is used for logging.
        return TAG;
    }

}
