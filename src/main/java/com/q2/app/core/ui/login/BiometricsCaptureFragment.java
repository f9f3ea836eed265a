/*
 * Collects a username and password to enroll the user in biometric login. Authorize first asks
 * EasyManager whether the user is blocked, then starts credential verification. The outcome comes
 * back as ObserverBus events, and the subscriber methods below handle them only while the view
 * exists (registered in onCreateView, unregistered in onDestroyView). A non-solo success caches
 * the login data and opens a biometric prompt with the event marked solo. A solo success, or one
 * after a password reset, shows an overlay and three seconds later posts the enrollment and login
 * events. Errors appear in errorView, which gets accessibility focus after a delay.
 */
package com.q2.app.core.ui.login;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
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
import com.q2.app.core.events.login.BiometricsAuthenticationErrorEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.sdks.easysol.EasyManager;
import com.q2.app.core.sdks.easysol.usecase.BlockUserUseCase;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.SystemUtils;
import com.q2.app.core.utils.UUXLifeCycle;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_utils.threading.UseCase;

import analytics.AnalyticsEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess"})
public class BiometricsCaptureFragment extends Q2Fragment {

    private static final String TAG = "BiometricsCaptureFragment";

    @BindView(R.id.userName)
    Q2EditText userNameEditText;
    @BindView(R.id.passWord)
    Q2EditText passWordEditText;
    @BindView(R.id.cancelButton)
    Q2Button cancelButton;
    @BindView(R.id.authorizeButton)
    Q2Button authorizeButton;
    @BindView(R.id.touch_account_auth_information_text)
    Q2TextView infoTextView;
    @BindView(R.id.touch_auth_success_overlay)
    LinearLayout overlay;
    @BindView(R.id.errorView)
    Q2TextView errorView;
    @BindView(R.id.layout)
    RelativeLayout background;
    @BindView(R.id.headerText)
    Q2TextView headerText;

    // Created in onCreateView and used only to post focusError; onDestroyView cancels anything
    // pending.
    private Handler handler;
    private Runnable focusError;
    private Unbinder mUnbinder;

    // Filled just before the biometric prompt and used once on the solo success pass, for an event
    // that arrives without login data.
    private JSONObject mStoredLoginData = null;
    private String mStoredCookieData = "";
    private Q2BioMetricAuthentication q2BioMetricAuthentication;
    // Captured when authorize succeeds its checks and placed in the sticky success LoginEvent.
    private String userName;

    @OnClick(R.id.authorizeButton)
    void authorizeClicked() {
        // Clears the previous attempt's message before the new checks run.
        errorView.setText("");
        errorView.setVisibility(View.GONE);
        // Emptiness is captured at click time so the asynchronous callback judges the input that
        // was submitted.
        final Boolean emptyUser = userNameEditText.getText().toString().isEmpty();
        final Boolean emptyPass = passWordEditText.getText().toString().isEmpty();

        // The block check runs even when a field is empty. In the callback an empty field wins
        // over a block: an empty password for a blocked user shows the credentials-required
        // message, and blockUserEvent is not called.
        EasyManager.getInstance(getActivity()).shouldEasySolutionsBlockLogin(userNameEditText.getText().toString(), new UseCase.UseCaseCallback<BlockUserUseCase.ResponseValue>() {
            @Override
            public void onSuccess(BlockUserUseCase.ResponseValue response) {
                if ((emptyUser || emptyPass) || response.isBlocked()) {
                    if (emptyUser || emptyPass) {
                        errorView.setText(R.string._t_mob_android_login_credentials_required);
                        errorView.setVisibility(View.VISIBLE);
                        focusError();
                    } else if (response.isBlocked()) {
                        EasyManager.getInstance(getActivity()).blockUserEvent(userNameEditText.getText().toString());
                        errorView.setText(R.string._t_mob_android_easysol_login_blocked);
                        errorView.setVisibility(View.VISIBLE);
                        focusError();
                    }
                } else {
                    final Activity activity = getActivity();

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before verification starts.
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    final BiometricsAuthentication mBiometricHandler = new BiometricsAuthentication(getActivity());
                    setUserName(userNameEditText.getText().toString());
                    //Verify credentials and log in
                    mBiometricHandler.verifyAccountAndLoginOnEnrollment(getUserName(), passWordEditText.getText().toString());
                }
            }

            @Override
            public void onError() {

            }
        });


    }

    @OnClick(R.id.cancelButton)
    void cancelClicked() {
        new AnalyticsEvent("enrollmentCancelledBiometric").send();

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            Activity activity = getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The app event is posted before the close request, so listeners learn of the cancel
        // before the subview closes.
        ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentCancelledTouch", ""));
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true,3));
    }

    private boolean isAuthenticationBecausePasswordChanged() {
        // A true "password_reset" argument changes the info text and makes the first success
        // final, with no biometric prompt.
        return getArguments() != null && getArguments().getBoolean("password_reset");
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // On enter, once the animation ends, focus moves to the username field and the keyboard
        // opens, so the keyboard does not appear mid-transition.
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        if (enter) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    userNameEditText.requestFocus();
                    Activity activity = getActivity();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });
        }
        return animator;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_biometrics_capture, container, false);

        // Binding must come first, because the lines below use the bound fields. Registering here
        // makes the subscriber methods active only while a view exists.
        mUnbinder = ButterKnife.bind(this, view);
        ObserverBus.getInstance().registerToDefault(this);
        errorView.setVisibility(View.GONE);

        // errorView must be focusable or focusError could not move focus to it.
        errorView.setFocusableInTouchMode(true);
        errorView.setFocusable(true);

        if (isAuthenticationBecausePasswordChanged()) {
            infoTextView.setText(R.string._t_mob_login_touch_creds_fail);
        }

        handler = new Handler();

        // Kept in a field so removeCallbacks in onDestroyView can cancel the same instance if it
        // is still pending.
        focusError = () -> {
            errorView.announceForAccessibility(errorView.getText());
            errorView.requestFocus();
        };

        return view;
    }

    @Override
    protected String setFragmentTAG() {
        return TAG;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The typed text is read from the current fields before rebinding and written into the
            // newly bound ones, so a rotation keeps the input.
            String usernameText = userNameEditText.getText().toString();
            String passwordText = passWordEditText.getText().toString();

            // Storing the new Unbinder lets onDestroyView release the current bindings, not the
            // replaced ones.
            mUnbinder = orientationChange(R.layout.fragment_biometrics_capture, mUnbinder);

            userNameEditText.setText(usernameText);
            passWordEditText.setText(passwordText);

        }
    }

    @Override
    public void onDestroyView() {
        // Pending focus is cancelled before unbind sets errorView to null, which the runnable
        // would otherwise use.
        handler.removeCallbacks(focusError);
        mUnbinder.unbind();
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(false));
        // Unregistering comes after the close event is posted and before the view is gone, so no
        // subscriber call can reach unbound fields.
        ObserverBus.getInstance().unregisterFromDefault(this);

        super.onDestroyView();
    }

    @Subscribe
    public void onAuthenticationSuccess(BiometricsAuthenticationSuccessEvent event) {
        // msg is not a bound field, so it is looked up in the current view.
        final Q2TextView msg = getView().findViewById(R.id.msg);
        msg.announceForAccessibility(msg.getText());
        msg.requestFocus();

        // This method can run twice. The first pass, from credential verification, caches the data
        // and opens the biometric prompt. The second pass, with the solo flag set, completes
        // enrollment. After a password reset the first pass goes straight to completion.
        if (event.isSoloAuthorization() || isAuthenticationBecausePasswordChanged()) {
            overlay.setVisibility(View.VISIBLE);

            // Falls back to the cached data only when this event has none; clearing the cache
            // afterwards means it is used at most once.
            if (event.getLoginData() == null && mStoredLoginData != null) {
                //Use cached data if it is present.
                event.setLoginData(mStoredLoginData);
                event.setCookieData(mStoredCookieData);

                mStoredLoginData = null;
                mStoredCookieData = null;
            }

            // The 3000 ms delay keeps the success overlay visible before the events fire. They go
            // in this order: the enrollment-finished app event, the stored JavaScript for
            // "landingPage", NATIVE_ENROLL, and then the SUCCESS login.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentFinishedTouch", ""));
                    ObserverBus.getInstance().postToDefault(new StoreEventBasedJavascriptEvent("landingPage", "window.setEnrollment(true, 'TOUCH_ID');"));
                    ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.NATIVE_ENROLL));
                    // Posted sticky so a subscriber that registers later still receives the login
                    // result with its token, cookies and username.
                    ObserverBus.getInstance().postStickyToDefault(new LoginEvent(LoginEvent.LoginAction.SUCCESS,
                            event.getLoginData(),
                            event.getStatus(),
                            event.getErrorReturnCode(),
                            event.getQ2Token(),
                            event.getCookieData(),
                            getUserName()));
                }
            }, 3000);

        } else {
            //Authenticate with biometrics
            if (BiometricManager.from(getActivity()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                // Reached only when canAuthenticate reports BIOMETRIC_SUCCESS; otherwise the event
                // leaves no cache and opens no prompt.
                mStoredCookieData = event.getCookieData();
                mStoredLoginData = event.getLoginData();

                // The event is handed to the prompt with the solo flag set, so a success passed
                // back on it takes the completion branch above.
                event.setSoloAuthorization(true);

                q2BioMetricAuthentication = new Q2BioMetricAuthentication(getActivity(), this, true, event);
                q2BioMetricAuthentication.authenticateWithBioMetrics();
            }
        }

    }

    @Subscribe
    public void errorOnAuthentication(BiometricsAuthenticationErrorEvent event) {
        // The message from the event is shown with UUXLifeCycle's error code text appended.
        errorView.setText(event.getError() + UUXLifeCycle.getInstance().getErrorCodeText());
        errorView.setVisibility(View.VISIBLE);
        focusError();
        // An authentication error also removes the stored authenticated touch user.
        new BiometricsAuthentication(getActivity()).removeAuthenticatedTouchUser();

    }

    @Subscribe
    public void onFailedLoginResponse(final FailedLoginResponseEvent event) {
        // Records the failure message as an error breadcrumb in Bugsnag before showing it and
        // posting a FAILED LoginEvent.
        Bugsnag.leaveBreadcrumb("onFailedLoginResponse", new HashMap<String, Object>() {
            {
                put("message", event.getErrorMessage());
            }
        }, BreadcrumbType.ERROR);
        errorView.setText(event.getErrorMessage() + UUXLifeCycle.getInstance().getErrorCodeText());
        errorView.setVisibility(View.VISIBLE);
        focusError();
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));
    }

    @Subscribe
    public void handleThemeRefresh(final ThemeRefreshEvent themeRefreshEvent) {
        // An EventBus subscriber runs on the thread that posted, which may not be the main thread,
        // so the theming is moved to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }

    @Override
    public void setThemeOnView() {
        AppColors themeColors = Theme.getThemeColors(requireContext());
        background.setBackground(SystemUtils.getDrawableFromColorString(themeColors.contentBackgroundColor));
        headerText.setTextColor(SystemUtils.getColorFromColorString(themeColors.contentTextColor));

        Drawable mDrawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.common_close_icon);

        try {
            // Color.parseColor throws on a color string it cannot parse. The catch logs and
            // reports it, so the rest of the theming still runs.
            mDrawable.setTint(Color.parseColor(themeColors.buttonColor));

        } catch (Exception e) {
            Log.d(TAG, "Exception setting tint for color: " + themeColors.buttonColor + "\n\t: Exception: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception setting tint for color", new HashMap<String, Object>() {
                {
                    put("message", e.getMessage());
                    put("color", themeColors.buttonColor);
                }
            }, BreadcrumbType.ERROR);
            Bugsnag.notify(e);
        }
        infoTextView.setTextColor(SystemUtils.getColorFromColorString(themeColors.contentTextColor));
        errorView.setBackgroundColor(SystemUtils.getColorFromColorString(themeColors.errorBackgroundColor));
        errorView.setTextColor(SystemUtils.getColorFromColorString(themeColors.errorTextColor));

        // Each input field gets its own GradientDrawable with a border width of 2 and a corner
        // radius of 4.
        GradientDrawable usernameDrawable = SystemUtils.getDrawableWithBorderFromColorString(themeColors.inputFieldColor, themeColors.inputFieldBorderColor, 2);
        usernameDrawable.setCornerRadius(4);
        userNameEditText.setBackground(usernameDrawable);
        userNameEditText.setTextColor(SystemUtils.getColorFromColorString(themeColors.inputFieldTextColor));

        GradientDrawable passwordDrawable = SystemUtils.getDrawableWithBorderFromColorString(themeColors.inputFieldColor, themeColors.inputFieldBorderColor, 2);
        passwordDrawable.setCornerRadius(4);
        passWordEditText.setBackground(passwordDrawable);
        passWordEditText.setTextColor(SystemUtils.getColorFromColorString(themeColors.inputFieldTextColor));

        Theme.themeNegativeButton(requireContext(), themeColors, cancelButton);
        cancelButton.setTextColor(SystemUtils.getColorFromColorString(themeColors.negativeButtonTextColor));

        Theme.themeSubmitButton(requireContext(), themeColors, authorizeButton);
        authorizeButton.setTextColor(SystemUtils.getColorFromColorString(themeColors.submitButtonTextColor));
    }

    void focusError() {
        // Announcing and focusing are delayed by 500 ms; each call posts another run rather than
        // replacing a pending one.
        handler.postDelayed(focusError, 500);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
