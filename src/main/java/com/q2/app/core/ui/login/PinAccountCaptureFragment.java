/*
 * Collects a username and password to verify an account before a PIN is captured, and reacts to
 * the outcome through the default ObserverBus. onCreateView binds the views and registers the
 * fragment on the bus, and onDestroyView unbinds and unregisters it, so the subscriber methods are
 * reachable only between those two calls. Pressing authorize first asks EasyManager whether the
 * user is blocked; only if not does it show loading and start PinAuthentication.verifyAccount.
 * Success and error events then come back over the bus, either moving on to PinCaptureFragment or
 * showing a message in errorView.
 */
package com.q2.app.core.ui.login;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.login.PinAccountAuthenticationErrorEvent;
import com.q2.app.core.events.login.PinAccountAuthenticationSuccessEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.online.LoginStateController;
import com.q2.app.core.sdks.easysol.EasyManager;
import com.q2.app.core.sdks.easysol.usecase.BlockUserUseCase;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.SystemUtils;
import com.q2.app.core.utils.UUXLifeCycle;
import com.q2.app.core.utils.login.PinAuthentication;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2EditText;
import com.q2.app.core.views.Q2TextView;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_utils.threading.UseCase;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public class PinAccountCaptureFragment extends Q2Fragment {
    /**
     * Serves as both the log tag and the fragment tag returned by setFragmentTAG.
     */
    private static final String TAG = "PinAccountCaptureFrag";
    /**
     * Filled by ButterKnife from the inflated layout in onCreateView and set back to null by
     * unbind, so these fields are only usable while the view exists.
     */
    @BindView(R.id.userName)
    Q2EditText userName;
    @BindView(R.id.passWord)
    Q2EditText passWord;
    @BindView(R.id.errorView)
    Q2TextView errorView;
    @BindView(R.id.headerText)
    Q2TextView headerText;
    @BindView(R.id.passcode_account_auth_info_text)
    Q2TextView infoTextView;
    @BindView(R.id.cancelButton)
    Q2Button cancelButton;
    @BindView(R.id.authorizeButton)
    Q2Button authorizeButton;
    @BindView(R.id.layout)
    RelativeLayout background;

    /**
     * Holds the binding from the latest inflate; onConfigurationChanged replaces it after
     * reloading the layout, and onDestroyView must find it non-null to unbind.
     */
    private Unbinder mUnbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_pin_account_capture, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Registration lets the @Subscribe handlers below receive login, authentication and theme
        // events; it is undone in onDestroyView.
        ObserverBus.getInstance().registerToDefault(this);
        // When the fragment was opened with the password_reset argument set, the info text is
        // swapped to the credentials-failed message.
        if (isAuthenticationBecausePasswordChanged()) {
            infoTextView.setText(R.string._t_mob_login_passcode_creds_fail);
        }
        // The error banner starts hidden; making it and the header focusable lets requestFocus
        // move focus to them when an error is shown or after the enter animation.
        errorView.setVisibility(View.GONE);
        errorView.setFocusable(true);
        errorView.setFocusableInTouchMode(true);
        headerText.setFocusable(true);
        headerText.setFocusableInTouchMode(true);
        return view;
    }

    @Override
    public String setFragmentTAG() {
        return TAG;
    }

    @Override
    public void setThemeOnView() {
        // Reads the current theme colors and applies them to every bound view; it runs again
        // whenever a ThemeRefreshEvent arrives.
        AppColors appColors = Theme.getThemeColors(requireContext());
        background.setBackground(SystemUtils.getDrawableFromColorString(appColors.contentBackgroundColor));
        headerText.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        Drawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.common_close_icon);
        // Color.parseColor throws on a color string it cannot read; the failure is logged and
        // reported, and the remaining views are still themed.
        try {
            drawable.setTint(Color.parseColor(appColors.buttonColor));
        } catch (Exception e) {
            Log.d(TAG, "Exception setting tint for color: " + appColors.buttonColor + "\n\t: Exception: " + e.getMessage());
            Bugsnag.leaveBreadcrumb(
                    "Exception setting tint for color",
                    new HashMap<String, Object>() {{
                        put("message", e.getMessage());
                        put("color", appColors.buttonColor);
                    }},
                    BreadcrumbType.ERROR
            );
            Bugsnag.notify(e);
        }
        infoTextView.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        errorView.setBackgroundColor(SystemUtils.getColorFromColorString(appColors.errorBackgroundColor));
        errorView.setTextColor(SystemUtils.getColorFromColorString(appColors.errorTextColor));
        // Each input field gets its own bordered drawable rather than sharing one instance,
        // because a drawable keeps the bounds of a single view.
        GradientDrawable drawableUsername =
                SystemUtils.getDrawableWithBorderFromColorString(
                        appColors.inputFieldColor,
                        appColors.inputFieldBorderColor,
                        2
                );
        drawableUsername.setCornerRadius(4);
        userName.setBackground(drawableUsername);
        userName.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        GradientDrawable drawablePassword =
                SystemUtils.getDrawableWithBorderFromColorString(
                        appColors.inputFieldColor,
                        appColors.inputFieldBorderColor,
                        2
                );
        drawablePassword.setCornerRadius(4);
        passWord.setBackground(drawablePassword);
        passWord.setTextColor(SystemUtils.getColorFromColorString(appColors.inputFieldTextColor));
        // The theme helper styles the button first and the text color is set afterwards, so the
        // explicit negative-button text color is the one that stays.
        Theme.themeNegativeButton(requireContext(), appColors, cancelButton);

        cancelButton.setTextColor(SystemUtils.getColorFromColorString(appColors.negativeButtonTextColor));
        Theme.themeSubmitButton(requireContext(), appColors, authorizeButton);
        authorizeButton.setTextColor(SystemUtils.getColorFromColorString(appColors.submitButtonTextColor));
    }

    @OnClick(R.id.cancelButton)
    void cancelClicked() {
        // getCurrentFocus returns null when nothing has focus, in which case there is no keyboard
        // to hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity()
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Announces the cancelled enrollment before asking the host to close this sub view.
        ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentCancelledPin", ""));
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3));
    }

    @OnClick(R.id.authorizeButton)
    void authorizeClicked() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Both fields must be non-empty; whitespace is not trimmed, so a username of "  " passes
        // this check.
        if (!userName.getText().toString().isEmpty() && !passWord.getText().toString().isEmpty()) {
            // The block check runs asynchronously and reports back through the callback, so the
            // result is handled in onSuccess rather than here.
            EasyManager.getInstance(getActivity())
                    .shouldEasySolutionsBlockLogin(
                            userName.getText().toString(),
                            new UseCase.UseCaseCallback<BlockUserUseCase.ResponseValue>() {
                                @Override
                                public void onSuccess(BlockUserUseCase.ResponseValue result) {
                                    // A blocked user is recorded with EasyManager, and the message
                                    // is shown, announced for accessibility and focused;
                                    // verification is not started.
                                    if (result.isBlocked()) {
                                        EasyManager.getInstance(getActivity()).blockUserEvent(userName.getText().toString());

                                        errorView.setText(R.string._t_mob_android_easysol_login_blocked);
                                        errorView.announceForAccessibility(getString(R.string._t_mob_android_easysol_login_blocked));
                                        errorView.setVisibility(View.VISIBLE);
                                        errorView.requestFocus();
                                    } else {
                                        // Clears any earlier error and shows loading before
                                        // verification starts; the outcome arrives later as a
                                        // PinAccountAuthenticationSuccessEvent or
                                        // PinAccountAuthenticationErrorEvent.
                                        errorView.setText("");
                                        errorView.setVisibility(View.GONE);
                                        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(true));

                                        PinAuthentication authentication = new PinAuthentication(getActivity());
                                        // The PIN held by UserCredentialsHolder is passed along
                                        // with the typed credentials and the password-reset flag.
                                        String pinValue = UserCredentialsHolder.getInstance().getPIN();
                                        authentication.verifyAccount(userName.getText().toString(), passWord.getText().toString(), isAuthenticationBecausePasswordChanged(), pinValue);
                                    }
                                }

                                @Override
                                public void onError() {

                                }
                            }
                    );
        } else {
            // Reached when either field is empty, for example a filled username with a blank
            // password.
            errorView.setText(R.string._t_mob_android_login_credentials_required);
            errorView.announceForAccessibility(getString(R.string._t_mob_android_login_credentials_required));
            errorView.setVisibility(View.VISIBLE);
            errorView.requestFocus();
        }
    }

    public boolean isAuthenticationBecausePasswordChanged() {
        // With no arguments Bundle the fragment is treated as a normal verification; a Bundle
        // without the key also yields false, since getBoolean defaults to false.
        if (getArguments() == null)
            return false;

        return getArguments().getBoolean("password_reset");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout is reloaded only for landscape or portrait, not for other configuration
        // changes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Save entered data so it can be restored
            String userNameString = userName.getText().toString();
            // The text is read before reloading because the re-inflated fields start empty.
            String passWordString = passWord.getText().toString();

            // Reload view
            mUnbinder = orientationChange(R.layout.fragment_pin_account_capture, mUnbinder);
            userName.setText(userNameString);
            passWord.setText(passWordString);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        // Loads the animator resource passed as nextAnim for this transition.
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        if (enter) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the enter animation ends, focus moves to the header so focus starts at
                    // the top of the screen.
                    headerText.requestFocus();
                }

                @Override
                public void onAnimationStart(Animator animation) {}
            });
        }
        return anim;
    }

    @Override
    public void onDestroyView() {
        // After unbind the view fields are null, and unregistering stops further events from
        // reaching handlers that would use them.
        mUnbinder.unbind();
        ObserverBus.getInstance().unregisterFromDefault(this);
        super.onDestroyView();
    }

    @Subscribe
    public void authenticationSuccess(PinAccountAuthenticationSuccessEvent event) {
        // On success the loading message flag is cleared and the spinner hidden before the PIN
        // capture screen is shown.
        LoginStateController.getInstance().setShouldShowLoadingMessage(false);
        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
        ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(PinCaptureFragment.class, null, true, 5));
    }

    @Subscribe
    public void errorOnAuthentication(PinAccountAuthenticationErrorEvent event) {
        // The error text from the event is shown with the current error code text appended, and
        // the same string is announced for accessibility.
        errorView.setText(event.getError() + UUXLifeCycle.getInstance().getErrorCodeText());
        errorView.announceForAccessibility(event.getError() + UUXLifeCycle.getInstance().getErrorCodeText());
        errorView.setVisibility(View.VISIBLE);
        errorView.requestFocus();

        // Hides the loading indicator shown when verification started.
        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
    }

    @Subscribe
    public void handleThemeRefresh(ThemeRefreshEvent event) {
        // Events can be delivered on the posting thread, so theming is moved to the UI thread
        // before touching views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }

    @Subscribe
    public void onFailedLoginResponse(FailedLoginResponseEvent event) {
        // Leaves a breadcrumb with the message before showing it with the error code text
        // appended.
        Bugsnag.leaveBreadcrumb("onFailedLoginResponse: " + event.getErrorMessage());
        errorView.setText(event.getErrorMessage() + UUXLifeCycle.getInstance().getErrorCodeText());
        errorView.announceForAccessibility(event.getErrorMessage() + UUXLifeCycle.getInstance().getErrorCodeText());
        errorView.setVisibility(View.VISIBLE);
        errorView.requestFocus();

        // Tells the rest of the app that the login failed.
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));
    }
}
