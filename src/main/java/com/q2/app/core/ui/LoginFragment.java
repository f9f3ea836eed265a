/*
 * Runs the login screen. It picks one credential mode (standard user name and password, PIN, or
 * biometric prompt) and builds theme-driven links, footer text and compliance logos. It can also
 * show a quick-view balance panel. onCreateView calls setLoginView, which chooses the view from
 * static state shared by all instances (firstView, firstViewSinceAppOpened, mLoginViewState). It
 * then inflates through that view, binds fields with ButterKnife and fills in the dynamic content,
 * and setThemeOnView colors the bound views. Switching between PIN and standard modes detaches and
 * reattaches the fragment so the view is rebuilt from the new state. The fragment registers on the
 * ObserverBus default bus in onResume and when shown, unregisters in onPause, when hidden and in
 * onDetach, and its @Subscribe methods react to login results, PIN and biometric events and theme
 * refreshes.
 */
package com.q2.app.core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.android.material.textfield.TextInputLayout;
import com.loopj.android.image.SmartImageView;
import com.q2.app.core.CoreApplication;
import com.q2.app.core.R;
import com.q2.app.core.dagger.ContextModule;
import com.q2.app.core.dagger.DaggerQuickViewComponent;
import com.q2.app.core.dagger.QuickViewComponent;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationErrorEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.login.PINValidatedEvent;
import com.q2.app.core.events.login.PinLoginFailureEvent;
import com.q2.app.core.events.login.ShowPinCodeKeyboardEvent;
import com.q2.app.core.events.login.ShowStandardLoginEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.events.network.WebNavigationAfterLoadEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.managers.login.LoginManager;
import com.q2.app.core.managers.login.response.LoginResponseBehavior;
import com.q2.app.core.managers.login.response.PasscodeLoginResponseBehavior;
import com.q2.app.core.managers.login.response.StandardLoginResponseBehavior;
import com.q2.app.core.models.DynamicItem;
import com.q2.app.core.online.WebUiClient;
import com.q2.app.core.quick_view.domain.model.Account;
import com.q2.app.core.quick_view.use_cases.QuickViewContract;
import com.q2.app.core.sdks.easysol.EasyManager;
import com.q2.app.core.sdks.easysol.usecase.BlockUserUseCase;
import com.q2.app.core.ui.login.BiometricsCaptureFragment;
import com.q2.app.core.ui.login.BiometricsConfigurationFragment;
import com.q2.app.core.ui.login.BiometricsEnrollFragment;
import com.q2.app.core.ui.login.LoginBackgroundImageManager;
import com.q2.app.core.ui.login.PinAccountCaptureFragment;
import com.q2.app.core.ui.login.PinEnrollFragment;
import com.q2.app.core.utils.Errors;
import com.q2.app.core.utils.PINLockoutManager;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.Storage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.app.core.utils.SystemUtils;
import com.q2.app.core.utils.UUXLifeCycle;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.app.core.utils.login.LoginHelper;
import com.q2.app.core.views.LoginPinView;
import com.q2.app.core.views.LoginView;
import com.q2.app.core.views.QuickTip;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.widgets.q2quickview.Q2QuickView;
import com.q2.q2_utils.threading.UseCase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides setThemeOnView and setFragmentTAG from its base fragment class. The other members are
 * Fragment lifecycle methods, ButterKnife click handlers and bus subscribers, and they mostly act
 * on views bound in onCreateView.
 */
public class LoginFragment
        extends Q2Fragment {
    private static final String TAG = "LoginFragment";
    /**
     * Static, so these flags and mLoginViewState live across fragment instances and survive
     * detach/attach. They reset only when the process restarts or in onLoginSucceeded.
     */
    private static boolean firstView = true;
    // This will control the showing of the last used view in cases where the User logged off from
    // the App and returned from the background.
    private static boolean firstViewSinceAppOpened = true;
    /**
     * Holds the current credential mode. It is written by setLoginView,
     * onSuccessfulLoginEnrollmentEvents, usePinView, useStandardView and touchButtonClicked, and
     * read back by setLoginView and pinButtonClicked.
     */
    private static LoginViewState mLoginViewState;
    private UUXLifeCycle mUUXLifeCycle = UUXLifeCycle.getInstance();
    /**
     * bindContent keeps each link it builds in one of these two lists, split by container.
     * setThemeOnView can then recolor links after a theme refresh without rebuilding them.
     */
    private ArrayList<TextView> footerLinkTextViews = new ArrayList<>();
    private ArrayList<TextView> secondaryLinkTextViews = new ArrayList<>();
    /**
     * onCreateView gives this view half the screen height when the quick-view panel is registered,
     * and hides it otherwise.
     */
    @BindView(R.id.keyboard_filler_view)
    View keyboardFillerView;
    @BindView(R.id.login_main_background_image_view)
    ImageView loginMainBackgroundImageView;
    @BindView(R.id.login_main_scroll_view)
    ScrollView loginScrollView;
    /**
     * Shown only when the quick-view registration reports registered. Its peek height also sets
     * the height of loginScrollView.
     */
    @BindView(R.id.login_main_qv_view)
    Q2QuickView qvView;
    @BindView(R.id.status_bar_filler_view)
    View statusBarFillerView;
    // Bind all of the items in the login that are going to be themed.
    @BindView(R.id.login_main_alternate_login_area)
    LinearLayout mAlernativeLoginArea;
    @BindView(R.id.login_main_background)
    RelativeLayout mBackground;
    @BindView(R.id.login_main_body)
    LinearLayout mBody;
    @BindView(R.id.login_main_dynamic_logos)
    LinearLayout mComplianceContainer;
    @BindView(R.id.login_main_dynamic_content_container)
    FlowLayout mContentContainer;
    @BindView(R.id.login_main_error_login)
    TextView mErrorView;
    @BindView(R.id.login_main_footer)
    LinearLayout mFooter;
    @BindView(R.id.login_main_footer_text)
    TextView mFooterText;
    @BindView(R.id.login_main_header_border)
    LinearLayout mHeaderBorder;
    @BindView(R.id.login_main_logo)
    ImageView mLogo;
    @BindView(R.id.login_main_logo_wrapper)
    LinearLayout mLogoWrapper;
    @BindView(R.id.password)
    EditText mPassWord;
    @BindView(R.id.login_main_pin_button)
    LinearLayout mPinButton;
    @BindView(R.id.pin_code_text)
    TextView mPinTitle;
    @BindView(R.id.rememberme)
    CheckBox mRememberMe;
    @BindView(R.id.login_main_secondary_content_container)
    LinearLayout mSecondaryContainer;
    @BindView(R.id.login_main_touch_id_button)
    LinearLayout mTouchIdButton;
    @BindView(R.id.username)
    EditText mUserName;
    @BindView(R.id.login_main_btn_sign_in)
    Button submitButton;
    @BindView(R.id.login_main_touch_id_button_text)
    TextView touchButtonText;
    @BindView(R.id.password_layout)
    TextInputLayout passwordLayout;
    @BindView(R.id.login_main_pin_button_text)
    TextView pinButtonText;
    /**
     * Id of the area hidden right after inflation. The PIN view hides the standard controls, and
     * the other modes hide the PIN area. setLoginView sets it before onCreateView reads it.
     */
    int mCredentialsViewId = R.id.login_main_pin;
    /**
     * Rebuilt by setLoginView on every onCreateView: a LoginPinView in PIN mode, otherwise a plain
     * LoginView. Its Bind inflates the layout, and onResume reads the last user name and sets the
     * user through it.
     */
    private LoginView currentView;
    /**
     * Filled lazily by getMainActivity. Most methods read this field directly, so they depend on
     * onCreateView having called getMainActivity first through the settings lookup.
     */
    private Activity mMainActivity;
    private Unbinder mUnbinder;
    /**
     * The whole settings JSON, loaded in onCreateView. It is handed to the login view and read for
     * "loginFooter" and the "titles" object inside "native1".
     */
    private JSONObject settings;
    /**
     * Last PIN reported by a PINValidatedEvent. It stays null until one arrives, and
     * onPINLoginAfterPasswordChange passes it on as "valid_pin".
     */
    private String mValidPINValue;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Uses the configuration's width and half its height, with integer division. A configuration
     * of 360 by 641 gives layout params of 360 by 320.
     */
    private void addKeyBoardFillerArea() {
        int width = getResources().getConfiguration().screenWidthDp;
        int height = getResources().getConfiguration().screenHeightDp;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height / 2);
        keyboardFillerView.setLayoutParams(params);
    }

    /**
     * Adds only accounts that have both a balance and an as-of date, and silently skips the rest.
     * It does not clear the panel, so callers call qvView.clearAccounts() first.
     */
    private void addQuickViewAccounts (ArrayList<Account> accounts) {
        for (Account acc:
                accounts) {
            if((acc.getBalance() != null) && acc.getAsOfDate() != null) {
                qvView.addAccount(acc.getAccountDesc(), acc.getBalanceDescription(), acc.getBalance().doubleValue(), acc.getAsOfDate());
            }
        }
    }

    private void addStatusBarFillerArea() {
        int width = getResources().getConfiguration().screenWidthDp;
        // Reads the platform's "status_bar_height" dimension by name from the android package.
        // getDimensionPixelSize returns it in pixels.
        int statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, statusBarHeight);
        statusBarFillerView.setLayoutParams(params);
    }

    /**
     * Adds one TextView per DynamicItem to the given container. With wrapLeft the links use the
     * wrapping footer style: 14sp text with a " | " separator between neighbours, so three items
     * become five children. Without it, links are 16sp with no separators. The container's
     * identity, not a flag, decides the color and which list the link joins. restrictEasySolutions
     * makes each click pass the EasyManager block check first.
     */
    private void bindContent(ViewGroup view, DynamicItem[] items, boolean wrapLeft, boolean restrictEasySolutions) {
        ViewGroup.MarginLayoutParams linkPosition;
        TextView link;
        // dpToPx truncates. At density 2.0 these are 4 and 10 pixels, and at 2.75 they are 5 and
        // 13.
        int spaceSize = dpToPx(2);
        int paddingSize = dpToPx(5);
        for (int i = 0; i < items.length; i++) {
            link = new TextView(mMainActivity);
            link.setText(items[i].getTitle());
            link.setContentDescription("link, " + items[i].getTitle());

            link.setGravity(Gravity.CENTER);

            linkPosition = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The listener captures this item's own path and action, so each link opens its own
            // target.
            setDynamicListener(link, items[i].getPath(), items[i].getAction(), restrictEasySolutions);
            linkPosition.setMargins(spaceSize, 0, spaceSize, 0);

            link.setLayoutParams(linkPosition);

            // Get and set color from theme.
            AppColors themeColors = Theme.getThemeColors(requireContext());
            // Both states map to the same color, so a pressed link looks the same as an idle one.
            // ColorStateList takes the first entry that matches, which is why pressed comes before
            // not-pressed.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed}, // pressed
                    new int[]{-android.R.attr.state_pressed}, // not pressed
            };

            int[] textColors;

            // Secondary links use the login link color, footer links use the footer button color.
            if (view == mSecondaryContainer) {
                secondaryLinkTextViews.add(link);
                textColors = new int[]{
                        SystemUtils.getColorFromColorString(themeColors.loginLinkColor),
                        SystemUtils.getColorFromColorString(themeColors.loginLinkColor)
                };
            } else {
                footerLinkTextViews.add(link);
                textColors = new int[]{
                        SystemUtils.getColorFromColorString(themeColors.buttonFooterColor),
                        SystemUtils.getColorFromColorString(themeColors.buttonFooterColor)
                };
            }

            link.setTextColor(new ColorStateList(states, textColors));

            // Wrapped footer links use the smaller 14sp size, which matches their separators.
            if (wrapLeft) {
                link.setTextSize(14.0f);
            } else {
                link.setTextSize(16.0f);
            }
            link.setPadding(spaceSize, paddingSize, spaceSize, paddingSize);
            view.addView(link);

            // If this is wrapped text and there are more items left, add in the separator.
            if (wrapLeft && i + 1 < items.length) {
                TextView separator = new TextView(mMainActivity);
                separator.setPadding(spaceSize, paddingSize, spaceSize, paddingSize);
                separator.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                separator.setTextSize(14.0f);
                separator.setGravity(Gravity.CENTER);
                separator.setTextColor(SystemUtils.getColorFromColorString(themeColors.buttonFooterHighlightColor));
                separator.setText(" | ");
                // The separator is not focusable and is hidden from accessibility, so screen
                // readers move straight from one link to the next.
                separator.setContentDescription("");
                separator.setFocusable(false);
                separator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                view.addView(separator);
            }
        }
    }

    /**
     * Clears the translucent status bar only when the theme's app-level background image exists.
     * It is called from onDestroyView and when the fragment is hidden.
     */
    private void clearTranslucentStatusBarOnLogin() {
        boolean isAppLevelLoginImageExist = LoginBackgroundImageManager.getInstance(getActivity()).isLoginBackgroundImageExist(Theme.getThemeColors(getActivity()));

        if (isAppLevelLoginImageExist) {
            MainActivity.getInstance().clearTranslucentStatusBar();
        }
    }

    /**
     * Biometric login is offered only when the setting is on and the device supports biometrics.
     * When the setting is off, the device is not queried at all. The PIN button follows the
     * passcode setting alone.
     */
    private void determineAndShowLoginEnrollmentOptions() {
        Settings settings = Settings.getInstance();
        boolean touchLoginEnabled = settings.isTouchLoginEnabled(requireContext());
        boolean pinLoginEnabled = settings.isPasscodeLoginEnabled(requireContext());
        boolean doesDeviceSupportBiometrics = false;
        boolean biometricsEnrollmentEnabled = false;

        if (touchLoginEnabled) {
            BiometricsAuthentication biometricsAuthentication = new BiometricsAuthentication(mMainActivity);
            doesDeviceSupportBiometrics = biometricsAuthentication.deviceSupportsBiometrics();
        }

        biometricsEnrollmentEnabled = (touchLoginEnabled && doesDeviceSupportBiometrics);
        // Storage keeps the combined flag, not the raw setting. With touch login on but no device
        // support, false is saved.
        new Storage(requireContext()).saveTouchIDEnabled(biometricsEnrollmentEnabled);

        showAlternateLoginArea(pinLoginEnabled, biometricsEnrollmentEnabled);
    }

    private void disablePasswordVisibilityToggle() {
        passwordLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
    }

    /**
     * Uses the system display metrics and truncates the result. 5dp at density 2.75 is 13.75,
     * which is returned as 13.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Restores the show-password icon that disablePasswordVisibilityToggle removes. onResume and
     * showing the fragment call this method, while onPause and hiding call the disable.
     */
    private void enablePasswordVisibilityToggle() {
        passwordLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        passwordLayout.setEndIconDrawable(R.drawable.password_toggle_selector);
        if (mPassWord.isFocused()) {
            mPassWord.setSelection(mPassWord.getText().length());
        }
    }

    /**
     * Caches MainActivity.mInstance the first time it is needed. Later calls return the cached
     * activity even if the static one changes.
     */
    private Activity getMainActivity() {
        if (mMainActivity == null) {
            mMainActivity = MainActivity.mInstance;
        }
        return mMainActivity;
    }

    /**
     * Handles a dynamic link by its action. "subPage" loads the path as a non-authenticated web
     * page and "main" loads it full screen with authentication. "phone" opens the dialer for the
     * path, "popup" opens the path as a URI in another app, and any other action does nothing. The
     * two web actions return early and never reach the intent code below.
     */
    private void openFooterLink(String action, String path) {
        Intent implicitIntent = null;
        WebNavigationEvent webEvent;

        if (action.equals("subPage")) {
            webEvent = new WebNavigationEvent(path, WebNavigationEvent.WebNavigationAction.NON_AUTH_URL_LOAD);

            // Check if the mainWebView has loaded once or not.Load the URL only if the mainWebView is already loaded
            // or wait until the WebNavigationAfterLoadEvent is completed, if not loaded
            if (WebUiClient.mFirstPageLoaded) {
                InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPinButton.getWindowToken(), 0);
                ObserverBus.getInstance().postToDefault(webEvent);
            } else {
                ((MainActivity) mMainActivity).showLoading(true);
                // Only one deferred navigation is kept. If a sticky WebNavigationAfterLoadEvent is
                // already waiting, this click is dropped, so two taps before the first load keep
                // the first tap's target.
                if (ObserverBus.getInstance()
                        .getStickyEventFromDefault(WebNavigationAfterLoadEvent.class) == null) {
                    ObserverBus.getInstance().postStickyToDefault(new WebNavigationAfterLoadEvent(webEvent));
                }
            }
            return;
        } else if (action.equals("main")) {
            webEvent = new WebNavigationEvent(path, WebNavigationEvent.WebNavigationAction.FULLSCREEN_LOAD_WITH_AUTH);

            // Check if the mainWebView has loaded once or not.Load the URL only if the mainWebView is already loaded
            // or wait until the WebNavigationAfterLoadEvent is completed, if not loaded
            if (WebUiClient.mFirstPageLoaded) {
                InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPinButton.getWindowToken(), 0);
                ObserverBus.getInstance().postToDefault(webEvent);
            } else {
                ((MainActivity) mMainActivity).showLoading(true);
                // Same single-pending rule as the subPage branch above.
                if (ObserverBus.getInstance()
                        .getStickyEventFromDefault(WebNavigationAfterLoadEvent.class) == null) {
                    ObserverBus.getInstance().postStickyToDefault(new WebNavigationAfterLoadEvent(webEvent));
                }
            }
            return;
        } else if (action.equals("phone")) {
            implicitIntent = new Intent(Intent.ACTION_DIAL);
            // The path is appended after "tel:" unchanged, so a path of 5551234 dials tel:5551234.
            implicitIntent.setData(Uri.parse("tel:" + path));
        } else if (action.equals("popup")) {
            implicitIntent = new Intent(Intent.ACTION_VIEW);
            implicitIntent.setData(Uri.parse(path));
        }

        // Unknown actions have nothing to open.
        if (implicitIntent == null) {
            return;
        }

        // A device with no app for the intent throws ActivityNotFoundException. The exception is
        // logged and reported to Bugsnag, and the tap has no other effect.
        try {
            mMainActivity.startActivity(implicitIntent);
        } catch (ActivityNotFoundException exception) {
            Log.d(TAG, "Exception starting activity with Intent: " + implicitIntent
                    .toString() + "\n\tException: " + exception.getMessage());
            Bugsnag.notify(exception);
        }
    }

    /**
     * Pan mode keeps the window size and shifts content when the keyboard opens. onCreateView sets
     * it only when the quick-view panel is shown, and onDetach restores resize mode.
     */
    private void setActivityWindowToPanSize() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private void setActivityWindowToResize() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * When enforceRestrictedActions is set, each tap first asks EasyManager whether the user is
     * blocked. A success response that is not blocked opens the link, a blocked response posts the
     * block event instead, and an error does nothing, so the link stays closed.
     */
    private void setDynamicListener(final TextView link, final String path, final String action,
            final boolean enforceRestrictedActions) {
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enforceRestrictedActions) {
                    EasyManager.getInstance(getActivity())
                            .shouldEasySolutionsBlockLogin("", new UseCase.UseCaseCallback<BlockUserUseCase.ResponseValue>() {
                                @Override
                                public void onError() {
                                }

                                @Override
                                public void onSuccess(BlockUserUseCase.ResponseValue response) {
                                    if (!response.isBlocked()) {
                                        openFooterLink(action, path);
                                    } else {
                                        EasyManager.getInstance(getActivity()).blockUserEvent("");
                                    }
                                }
                            });
                } else {
                    openFooterLink(action, path);
                }
            }
        });
    }

    /**
     * Decides mLoginViewState and builds currentView. On first view, the last-used login option
     * picks the state. A pending enrollment AppEvent can then override it. PIN mode is built only
     * if the "4DP" entry still exists. TOUCH mode prompts for biometrics only while
     * firstViewSinceAppOpened is true, and otherwise looks exactly like the standard view.
     */
    private void setLoginView(JSONObject jsonObject) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        String lastLoginOptionUsed = preferences.getString(StorageKeys.LOGIN_LAST_USED, "");

        // firstView is static, so the last-used login option is read once per process and again
        // after each successful login (onLoginSucceeded sets it back to true). Other visits reuse the
        // static mLoginViewState as it was last left.
        if (firstView) {
            // Determine if the last login used is 4DP and that a PIN exists.
            if (lastLoginOptionUsed.equalsIgnoreCase(LoginHelper.LOGINOPTIONS.LOGIN_4DP.toString()) && new SecureStorage(mMainActivity).exists(
                    "4DP")) {
                // PIN needs both the last-used option and a stored "4DP" entry. A last-used PIN
                // without the entry falls through to STANDARD, because the TOUCH check compares a
                // different option; no saved value also gives STANDARD.
                mLoginViewState = LoginViewState.PIN_LOGIN;
            } else if (lastLoginOptionUsed.equalsIgnoreCase(LoginHelper.LOGINOPTIONS.LOGIN_TOUCH.toString())) {
                mLoginViewState = LoginViewState.TOUCH_LOGIN;
            } else {
                mLoginViewState = LoginViewState.STANDARD_LOGIN;
            }
            firstView = false;
        }

        // Check to see if a user has just enrolled and make sure that the correct view is set.
        AppEvent event = ObserverBus.getInstance().getStickyEventFromDefault(AppEvent.class);
        // Any sticky AppEvent is removed after use, even one whose name
        // onSuccessfulLoginEnrollmentEvents ignores. A later rebuild therefore does not apply it
        // again.
        if (event != null) {
            onSuccessfulLoginEnrollmentEvents(event);
            ObserverBus.getInstance().removeStickEventFromDefault(event);
        }

        if (mLoginViewState == LoginViewState.PIN_LOGIN && new SecureStorage(mMainActivity).exists(
                "4DP")) {
            // LoginPinView takes the settings JSON in its constructor, while the LoginView
            // branches below pass it through setData.
            currentView = new LoginPinView(mMainActivity, this, jsonObject);
            mCredentialsViewId = R.id.login_main_login_standard_controls;

            // Offset the SHOW PIN keyboard event with just enough to allow for the layout to complete.
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, which is the main thread in
            // onCreateView. The event is therefore posted from the UI thread 1500 ms later.
            Runnable r = new Runnable() {
                public void run() {
                    ObserverBus.getInstance().postToDefault(new ShowPinCodeKeyboardEvent());
                }
            };
            handler.postDelayed(r, 1500);
        } else if (mLoginViewState == LoginViewState.TOUCH_LOGIN && firstViewSinceAppOpened) {
            // If checking for enrolled biometric users fails, the failure is logged and reported,
            // and the standard view is still built below.
            try {
                BiometricsAuthentication biometricsAuthentication = new BiometricsAuthentication(mMainActivity);
                // The prompt is shown only if at least one biometric user is stored.
                if (biometricsAuthentication.getTouchUserInfo().size() > 0) {
                    ((MainActivity) mMainActivity).showFingerAuthenticationIfAuthorized();
                }
            } catch (Exception exception) {
                Log.d(TAG, "Exception showing finger authentication: " + exception.getMessage());
                Bugsnag.notify(exception);
            }

            currentView = new LoginView(mMainActivity);
            currentView.setData(this, jsonObject);
            mCredentialsViewId = R.id.login_main_pin;
        } else {
            currentView = new LoginView(mMainActivity);
            currentView.setData(this, jsonObject);
            mCredentialsViewId = R.id.login_main_pin;
        }
    }

    /**
     * Turns on the translucent status bar when either the theme's app-level image or a Settings
     * background image exists. It also sizes the filler view to the status bar's height.
     */
    private void setTranslucentStatusBarOnLogin() {
        boolean isAppLevelLoginImageExist = LoginBackgroundImageManager.getInstance(getActivity()).isLoginBackgroundImageExist(Theme.getThemeColors(getActivity()));

        if (isAppLevelLoginImageExist || Settings.getInstance().isLoginBackgroundImageExist(getActivity())) {
            MainActivity.getInstance().setTranslucentStatusBar();
            addStatusBarFillerArea();
        }
    }

    /**
     * The whole area is hidden only when both flags are false. Each button then follows its own
     * flag.
     */
    private void showAlternateLoginArea(final Boolean showLoginPin, final Boolean showTouchId) {
        int visibility = View.VISIBLE;
        if (!showLoginPin && !showTouchId) {
            visibility = View.GONE;
        }

        if (mAlernativeLoginArea != null) {
            mAlernativeLoginArea.setVisibility(visibility);
        }

        if (mPinButton != null) {
            if (showLoginPin) {
                mPinButton.setVisibility(View.VISIBLE);
            } else {
                mPinButton.setVisibility(View.GONE);
            }
        }

        if (mTouchIdButton != null) {
            if (showTouchId) {
                mTouchIdButton.setVisibility(View.VISIBLE);
            } else {
                mTouchIdButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the scale type from the orientation-specific position: FIT_XY for top-left,
     * CENTER_CROP otherwise. It loads the orientation's URL through Picasso only when that URL is
     * non-empty. The image view is made visible even when no URL was loaded.
     */
    private void showLoginBackgroundImageView(Configuration newConfig) {
        LoginBackgroundImageManager loginBackgroundImageManager = LoginBackgroundImageManager.getInstance(getActivity());

        if (Theme.getThemeColors(getActivity()) != null && loginBackgroundImageManager.isPositionTopLeftWithOrientation(
                newConfig,
                Theme.getThemeColors(getActivity()))) {
            loginMainBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            loginMainBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // set background image based on orientation
        if (Theme.getThemeColors(getActivity()) != null && !loginBackgroundImageManager.getLoginBackgroundUrlBasedOnOrientation(
                newConfig,
                Theme.getThemeColors(getActivity())).isEmpty()) {
            Picasso.get().load(loginBackgroundImageManager.getLoginBackgroundUrlBasedOnOrientation(newConfig,
                    Theme.getThemeColors(getActivity()))).into(loginMainBackgroundImageView);
        }
        loginMainBackgroundImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the PIN state, then detaches and reattaches this fragment, running each transaction at
     * once with executePendingTransactions. Detach destroys the view and attach runs onCreateView
     * again, where setLoginView builds the PIN view from the new state.
     */
    private void usePinView() {
        mLoginViewState = LoginViewState.PIN_LOGIN;

        getFragmentManager().beginTransaction().detach(this).commit();
        getFragmentManager().executePendingTransactions();

        getFragmentManager().beginTransaction().attach(this).commit();
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Same rebuild as usePinView, but with the STANDARD state. Afterwards currentView is the newly
     * built view, so the focus request lands on its user name field.
     */
    private void useStandardView() {
        mLoginViewState = LoginViewState.STANDARD_LOGIN;

        // Detach the fragment and then attach it again to get the view to refresh.
        getFragmentManager().beginTransaction().detach(this).commit();
        getFragmentManager().executePendingTransactions();

        getFragmentManager().beginTransaction().attach(this).commit();
        getFragmentManager().executePendingTransactions();

        if (currentView.username != null) {
            currentView.username.requestFocus();
        }
    }

    /**
     * Chooses the response behavior from what is on screen. A shown PIN title means a passcode
     * login; otherwise it is a standard login with a Bugsnag breadcrumb. isShown is true only when
     * the title and all its ancestors are visible.
     */
    public void doLogin(String username, String password) {
        LoginResponseBehavior loginResponseBehavior;

        if (mPinTitle.isShown()) {
            loginResponseBehavior = new PasscodeLoginResponseBehavior(mMainActivity, false);
        } else {
            Bugsnag.leaveBreadcrumb("Standard login", new HashMap<>(),
                    BreadcrumbType.STATE);

            loginResponseBehavior = new StandardLoginResponseBehavior(mMainActivity);
        }

        new LoginManager(mMainActivity, loginResponseBehavior, username, password).loginUser();
    }

    /**
     * Synchronized on this fragment, so concurrent calls run one at a time. The work itself is
     * handed to CoreApplication.callPrelogonUserOnceApiGuardIsInitialized.
     */
    synchronized public void prelogonUser(String username) {
        CoreApplication.callPrelogonUserOnceApiGuardIsInitialized(username);
    }

    /**
     * Bus events may arrive off the UI thread, so the theme is reapplied through runOnUiThread.
     */
    @Subscribe
    public void handleThemeRefresh(ThemeRefreshEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }

    @Subscribe
    public void onLoginSucceeded(LoginEvent event) {
        // Prepares the next login screen to re-read the last used option and stop auto-prompting
        // biometrics.
        if (event.getAction().equals(LoginEvent.LoginAction.SUCCESS)) {
            firstView = true;
            firstViewSinceAppOpened = false;
        }
    }

    /**
     * An orientation change can need a different background URL and scale type. The image is
     * reloaded whenever an app-level image exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (LoginBackgroundImageManager.getInstance(getActivity()).isLoginBackgroundImageExist(Theme.getThemeColors(getActivity()))) {
            showLoginBackgroundImageView(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = Settings.getInstance().getAllSettings(getMainActivity());
        this.setLoginView(settings);

        // The area not used by the chosen mode is hidden right after inflation, before fields are
        // bound.
        View view = currentView.Bind(inflater, container);
        (view.findViewById(mCredentialsViewId)).setVisibility(View.GONE);

        mUnbinder = ButterKnife.bind(this, view);

        setTranslucentStatusBarOnLogin();
        // Called after binding because it sets the visibility of the PIN and biometric buttons.
        determineAndShowLoginEnrollmentOptions();

        //Set up errors for the fragment
        new Errors(mMainActivity);

        // Set up operational dynamic items.
        bindContent(mSecondaryContainer, Settings.getInstance().getDynamicItems(mMainActivity, "secondaryRoutes"), false, true);
        // Footer links wrap with separators and skip the EasyManager check. The secondary links
        // above use the larger style and require the check.
        bindContent(mContentContainer, Settings.getInstance().getDynamicItems(mMainActivity, "footer"), true, false);

        // Set Login Footer
        if (settings.has("loginFooter")) {
            // Html.fromHtml renders any markup in the footer string.
            mFooterText.setText(Html.fromHtml(settings.optString("loginFooter", "")));
        }

        // A missing "native1" or "titles" object throws JSONException. The empty fallback makes
        // optJSONArray return null, so no logos are added.
        JSONObject titles;
        try {
            titles = settings.getJSONObject("native1").getJSONObject("titles");
        } catch (JSONException e) {
            titles = new JSONObject();
            Log.d(TAG, "Exception getting titles from settings: " + e.getMessage());
            Bugsnag.notify(e);
        }

        JSONArray complianceLogos = titles.optJSONArray("complianceLogos");

        // The container is only shown if there are logos.
        if (complianceLogos != null && complianceLogos.length() > 0) {
            mComplianceContainer.setVisibility(View.VISIBLE);

            String logoURL;
            SmartImageView complianceLogo;
            int logoHeight = dpToPx(45);
            int logoPadding = dpToPx(4); // Small padding so the images have room to breathe.

            // Each entry is parsed on its own. One bad entry is logged and reported while the
            // others still load.
            for (int i = 0; i < complianceLogos.length(); i++) {
                try {
                    logoURL = complianceLogos.getString(i);
                    complianceLogo = new SmartImageView(mMainActivity);
                    complianceLogo.setMinimumHeight(logoHeight);
                    complianceLogo.setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
                    complianceLogo.setImageUrl(logoURL);
                    mComplianceContainer.addView(complianceLogo);
                } catch (JSONException e) {
                    Log.d(TAG, "Exception parsing compliance logo URL: " + e.getMessage());
                    Bugsnag.notify(e);
                }
            }
        }

        // If PIN input is locked, pass in the PinLoginFailureEvent to show a message on the login screen
        if (PINLockoutManager.getInstance(mMainActivity).isPINFeatureLocked() && currentView instanceof LoginPinView) {
            // When the PIN feature is already locked, the lockout message is shown at once through
            // the same handler the bus calls.
            PinLoginFailureEvent pinLoginFailureEvent = new PinLoginFailureEvent(
                    getResources().getString(R.string._t_mob_login_passcode_limits_exceeded));
            onPinLoginFailure(pinLoginFailureEvent);
        }

        // A new Dagger component is built on each view creation. The registration check and
        // account data both come from it.
        QuickViewComponent quickViewComponent = DaggerQuickViewComponent.builder()
                .contextModule(new ContextModule(getContext()))
                .build();

        if (quickViewComponent.getQvRegistration().isRegistered()) {
            addKeyBoardFillerArea();
            // Pan mode is set only in this branch, and onDetach sets resize mode back.
            setActivityWindowToPanSize();
            qvView.setVisibility(View.VISIBLE);
            // Opening the panel hides the login scroll view and closing it shows it again, so the
            // two are never shown together.
            qvView.setToggleListener(new Q2QuickView.QuickViewToggleListener() {
                @Override
                public void onClose() {
                    view.findViewById(R.id.login_main_scroll_view).setVisibility(View.VISIBLE);
                }

                @Override
                public void onOpen() {
                    view.findViewById(R.id.login_main_scroll_view).setVisibility(View.GONE);
                }
            });
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // 20dp is converted with the window's metrics, for example 60 px at density 3.0.
            final int bottomPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, metrics));
            ViewGroup.LayoutParams loginScrollViewParams = loginScrollView.getLayoutParams();
            // The scroll view gets the screen height minus the panel's peek height and the
            // padding. A 2000 px screen with a 300 px peek and 60 px of padding gives 1640 px.
            loginScrollViewParams.height = metrics.heightPixels - qvView.getPeekHight() - bottomPadding;
            loginScrollView.setLayoutParams(loginScrollViewParams);

            // A non-null returned list is shown straight away below. The callback can later
            // replace it, because onSuccess clears the panel first.
            ArrayList<Account> accounts = quickViewComponent.getQvData().getQuickViewAccountData(new QuickViewContract.QvDataCallback() {
                @Override
                public void onFailure(int code) {
                    // The view is unbound when the result arrives after the screen has gone.
                    if (qvView == null) {
                        return;
                    }
                    String errorMessage;
                    switch (code) {
                        case 1:
                        case 2:
                            errorMessage = getResources().getString(R.string._t_mob_error_generic_message);
                            break;

                        case -1508:
                        case -1507:
                            errorMessage = getResources().getString(R.string._t_mob_quick_view_token_expired_message);
                        break;

                        case -1506:
                        case -1505:
                        case -1504:
                            errorMessage = getResources().getString(R.string._t_mob_quick_view_balance_info_not_found_message);
                            break;

                        default:
                            // Other codes look up an error named "hydra" plus the code, so -1200
                            // looks up "hydra-1200". A missing or empty entry falls back to the
                            // generic message.
                            String errorMessageDB = Errors.getByName("hydra" + code);
                            errorMessage = (errorMessageDB == null || errorMessageDB.isEmpty()) ?
                                getResources().getString(R.string._t_mob_error_generic_message) : errorMessageDB;
                    }

                    qvView.setError(code, errorMessage);
                }

                @Override
                public void onSuccess(ArrayList<Account> accounts) {
                    if (qvView == null) {
                        return;
                    }
                    qvView.clearAccounts();
                    if (accounts != null) {
                        addQuickViewAccounts(accounts);
                    } else {
                        // A null list is reported as code 2 with the not-found message instead of
                        // leaving the panel empty.
                        qvView.setError(2, getResources().getString(R.string._t_mob_quick_view_balance_info_not_found_message));
                    }
                }
            });

            if (accounts != null) {
                qvView.clearAccounts();
                addQuickViewAccounts(accounts);
            }
        } else {
            // Without registration, the filler and panel are hidden and the soft input mode is
            // left unchanged.
            keyboardFillerView.setVisibility(View.GONE);
            qvView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding nulls the bound views. Quick view results arriving after this find qvView
        // null and are dropped.
        mUnbinder.unbind();

        // Pairs with the setTranslucentStatusBarOnLogin call in onCreateView.
        clearTranslucentStatusBarOnLogin();
    }

    /**
     * Undoes the pan mode that onCreateView set. It also drops the bus registration if onPause or
     * hiding has not already done so.
     */
    @Override
    public void onDetach() {
        setActivityWindowToResize();

        // Make sure we unsubscribe to Default events
        if (ObserverBus.getInstance().isRegisteredToDefault(this)) {
            ObserverBus.getInstance().unregisterFromDefault(this);
        }
        super.onDetach();
    }

    /**
     * The views must be touched on the main thread. When called from another thread, the method
     * reposts itself to the main looper and returns, and the second call takes the else branch.
     * The FAILED LoginEvent it then posts is not acted on by this fragment's own LoginEvent
     * handlers, which react only to SUCCESS, HIDE_ERROR and EASY_SOLUTIONS_BLOCKED.
     */
    @Subscribe
    public void onFailedLoginResponseEvent(final FailedLoginResponseEvent event) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailedLoginResponseEvent(event);
                }
            });
        } else {
            Bugsnag.leaveBreadcrumb("onFailedLoginResponseEvent: " + event.getErrorMessage());

            // The text from UUXLifeCycle's getErrorCodeText is appended directly after the
            // message.
            mErrorView.setText(event.getErrorMessage() + UUXLifeCycle.getInstance().getErrorCodeText());
            mErrorView.setVisibility(View.VISIBLE);
            ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));
        }
    }

    /**
     * Hiding undoes what showing sets up: the translucent status bar, the bus registration and the
     * password toggle. Both registration calls check the current state first, so showing twice
     * never registers twice.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            clearTranslucentStatusBarOnLogin();
        } else {
            setTranslucentStatusBarOnLogin();
        }

        super.onHiddenChanged(hidden);

        if (hidden) {
            if (ObserverBus.getInstance().isRegisteredToDefault(this)) {
                ObserverBus.getInstance().unregisterFromDefault(this);
            }
            disablePasswordVisibilityToggle();
        } else {
            if (!ObserverBus.getInstance().isRegisteredToDefault(this)) {
                ObserverBus.getInstance().registerToDefault(this);
            }
            enablePasswordVisibilityToggle();
        }
    }

    /**
     * Handles two LoginEvent actions. SUCCESS is handled separately by onLoginSucceeded, since
     * both methods subscribe to the same event type.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event.getAction() == LoginEvent.LoginAction.HIDE_ERROR) {
            mErrorView.setVisibility(View.GONE);
        }

        if (event.getAction() == LoginEvent.LoginAction.EASY_SOLUTIONS_BLOCKED) {
            int errorCode = event.getErrorCode();
            String ealoginErrorMessage = getString(R.string._t_mob_android_easysol_login_blocked);
            // An error code of 0 adds nothing. Code 42 appends "(Error code: 42)" right after the
            // message, with no space in between.
            if (errorCode != 0) {
                ealoginErrorMessage +="(Error code: " + event.getErrorCode() + ")";
            }
            mErrorView.setText(ealoginErrorMessage);
            mErrorView.setVisibility(View.VISIBLE);
            // Posting ShowLoadingEvent(false) ends any loading indicator when the block is shown.
            ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
        }
    }

    /**
     * Opens PinAccountCaptureFragment with password_reset set to true. valid_pin is null if no
     * PINValidatedEvent has arrived.
     */
    @SuppressWarnings("unused")
    public void onPINLoginAfterPasswordChange() {
        Bundle data = new Bundle();
        data.putBoolean("password_reset", true);
        data.putString("valid_pin", mValidPINValue);
        ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(PinAccountCaptureFragment.class, data, true, 2));
    }

    @Subscribe
    public void onPINValidated(PINValidatedEvent event) {
        mValidPINValue = event.getValidPIN();
    }

    /**
     * Mirrors onResume: drops the bus registration, dismisses the QuickTip system notification and
     * removes the password toggle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ObserverBus.getInstance().isRegisteredToDefault(this)) {
            ObserverBus.getInstance().unregisterFromDefault(this);
        }
        QuickTip.getInstance().dismissSystemNotification();
        disablePasswordVisibilityToggle();
    }

    /**
     * Also called directly from onCreateView. When PINLockoutManager reports the feature locked,
     * the PIN title switches to the locked text.
     */
    @Subscribe
    public void onPinLoginFailure(PinLoginFailureEvent event) {
        mErrorView.setText(event.getErrorText() + UUXLifeCycle.getInstance().getErrorCodeText());
        mErrorView.setVisibility(View.VISIBLE);

        if (PINLockoutManager.getInstance(mMainActivity).isPINFeatureLocked()) {
            mPinTitle.setText(R.string._t_mob_login_passcode_locked);
        }
    }

    /**
     * Works through currentView, so onCreateView must have run first. The order is: read the last
     * user name, run the maintenance and notification checks, prelogon that user if one is stored,
     * set the user on the view, then register on the bus. super.onResume runs last.
     */
    @Override
    public void onResume() {
        String lastUserName = currentView.getLastUserName();

        SystemUtils.checkForSystemMaintenance(this);
        SystemUtils.checkForSystemNotification(getActivity());

        if (lastUserName != null) {
            prelogonUser(lastUserName);
        }

        currentView.setUser();

        if (!ObserverBus.getInstance().isRegisteredToDefault(this)) {
            ObserverBus.getInstance().registerToDefault(this);
        }

        enablePasswordVisibilityToggle();

        super.onResume();
    }

    /**
     * Names are matched ignoring case. Only the two finished-enrollment names change the state;
     * any other name leaves it as is. setLoginView calls this with the sticky AppEvent.
     */
    public void onSuccessfulLoginEnrollmentEvents(AppEvent event) {
        if (event.getName().equalsIgnoreCase("enrollmentFinishedPin")) {
            mLoginViewState = LoginViewState.PIN_LOGIN;
        }

        if (event.getName().equalsIgnoreCase("enrollmentFinishedTouch")) {
            mLoginViewState = LoginViewState.TOUCH_LOGIN;
        }
    }

    /**
     * Acts only on error code -98, opening BiometricsCaptureFragment with password_reset set.
     * Every other code is ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onTouchLoginAfterPasswordChange(BiometricsAuthenticationErrorEvent event) {
        if (event.getErrorCode() == -98) {
            Bundle data = new Bundle();
            data.putBoolean("password_reset", true);
            ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsCaptureFragment.class, data, true,
                    2));
        }
    }

    /**
     * Toggles the mode. From PIN it returns to standard. Otherwise it switches to PIN if a "4DP"
     * entry is stored. Without one, it hides the keyboard, posts the "enrollmentOpenedPin"
     * AppEvent and opens PinEnrollFragment.
     */
    @OnClick(R.id.login_main_pin_button)
    void pinButtonClicked() {
        // If we are currently in PIN view, show the standard view.
        if (mLoginViewState == LoginViewState.PIN_LOGIN) {
            useStandardView();
        } else {
            if (new SecureStorage(mMainActivity).exists("4DP")) {
                usePinView();
            } else {
                InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPinButton.getWindowToken(), 0);
                ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentOpenedPin", ""));
                ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(PinEnrollFragment.class, null, true, 2));
            }
        }
    }

    /**
     * Applies theme colors to the bound views, and handleThemeRefresh calls it again on each
     * refresh. The logo wrapper, header border and footer colors go through Color.parseColor,
     * which throws on a malformed string; all three fall back to white.
     */
    @Override
    public void setThemeOnView() {
        // Set the theme colors for the login page.
        AppColors app = Theme.getThemeColors(requireContext());

        GradientDrawable logoWrapColor = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.login_wrap_top);
        // Any parse failure, including a null color string, falls back to white. Unlike the border
        // and footer below, this failure is not logged.
        try {
            logoWrapColor.setColor(Color.parseColor(app.loginHeaderColor));
        } catch (Exception e) {
            logoWrapColor.setColor(Color.parseColor("#ffffff"));
        }
        mLogoWrapper.setBackground(logoWrapColor);

        mLogoWrapper.setContentDescription("");
        mLogoWrapper.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // If "applicationName" cannot be read, the JSONException is logged and left as a
        // breadcrumb. The logo then keeps its previous description.
        try {
            mLogo.setContentDescription("image, " + Settings.getInstance().getSetting(getContext(), "applicationName"));
        } catch (JSONException exception) {
            Log.d(TAG, "Exception getting application from settings: " + exception.getMessage());
            Bugsnag.leaveBreadcrumb("Exception getting application from settings",
                    new HashMap<String, Object>() {{ put("message", exception.getMessage()); }}, BreadcrumbType.ERROR);
        }
        mLogo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        GradientDrawable logoBorderColor = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.border_login);
        try {
            logoBorderColor.setColor(Color.parseColor(app.headerBorderColor));
        } catch (Exception e) {
            logoBorderColor.setColor(Color.parseColor("#ffffff"));
            Log.d(TAG, "Exception parsing color: " + app.headerBorderColor + "\n\tException: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception getting application from settings",
                    new HashMap<String, Object>() {{ put("message", e.getMessage()); put("color", app.headerBorderColor); }}, BreadcrumbType.ERROR);
        }
        mHeaderBorder.setBackground(logoBorderColor);

        // Body and Error
        mBody.setBackground(SystemUtils.getDrawableFromColorString(app.loginBodyColor));
        mErrorView.setBackgroundColor(SystemUtils.getColorFromColorString(app.errorBackgroundColor));
        mErrorView.setTextColor(SystemUtils.getColorFromColorString(app.errorTextColor));

        // User Name and Password
        GradientDrawable userNameColor = SystemUtils.getDrawableWithBorderFromColorString(app.loginInputFieldColor, app.loginInputFieldBorderColor, 2);
        // setCornerRadius takes pixels, so 4.0f is 4 px at any density. Each field gets its own
        // drawable from SystemUtils.
        userNameColor.setCornerRadius(4.0f);
        mUserName.setBackground(userNameColor);
        mUserName.setTextColor(SystemUtils.getColorFromColorString(app.loginInputFieldTextColor));
        // Set the text field's hint only if no hint has been set yet.
        if (currentView.username != null && currentView.username.getHint() == null) {
            mUserName.setHint(R.string._t_login_index_controller_userid);
        }

        GradientDrawable passwordColor = SystemUtils.getDrawableWithBorderFromColorString(app.loginInputFieldColor, app.loginInputFieldBorderColor, 2);
        passwordColor.setCornerRadius(4.0f);
        mPassWord.setBackground(passwordColor);
        mPassWord.setTextColor(SystemUtils.getColorFromColorString(app.loginInputFieldPlaceholderTextColor));

        // Remember me
        mRememberMe.setTextColor(SystemUtils.getColorFromColorString(app.loginLinkColor));

        // Set up the color states for the remember me checkbox.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed} // not pressed
        };

        // Both the pressed and idle states use the link color, so the checkbox tint never changes
        // on press.
        int[] colors = new int[]{
                SystemUtils.getColorFromColorString(app.loginLinkColor),
                SystemUtils.getColorFromColorString(app.loginLinkColor)
        };

        CompoundButtonCompat.setButtonTintList(mRememberMe, new ColorStateList(states, colors));

        mRememberMe.setText(R.string._t_index_rememberUsernameCheckbox);

        // Theme System Buttons appearance
        Theme.themeSubmitButton(requireContext(), app, submitButton);
        
        // Set after themeSubmitButton, so these text colors replace whatever text colors that call
        // applied.
        submitButton.setTextColor(SystemUtils.getColorFromColorString(app.submitButtonTextColor));
        submitButton.setHighlightColor(SystemUtils.getColorFromColorString(app.submitButtonTextHighlightColor));
        submitButton.setText(R.string._t_index_button1);

        // Set up Touch ID colors and text
        touchButtonText.setTextColor(SystemUtils.getColorFromColorString(app.loginLinkColor));
        touchButtonText.setText(R.string._t_mob_android_login_biometrics);
        mTouchIdButton.setBackground(SystemUtils.getDrawableFromColorString(app.loginBodyColor));

        // Set PIN text and color
        pinButtonText.setTextColor(SystemUtils.getColorFromColorString(app.loginLinkColor));
        mPinButton.setBackground(SystemUtils.getDrawableFromColorString(app.loginBodyColor));

        // Footer
        GradientDrawable footerColor = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable
                .login_wrap_bottom);
        try {
            footerColor.setColor(Color.parseColor(app.loginFooterColor));
        } catch (Exception e) {
            footerColor.setColor(Color.parseColor("#ffffff"));
            Log.d(TAG, "Exception parsing color: " + app.loginFooterColor + "\n\tException: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception parsing login footer color",
                    new HashMap<String, Object>() {{
                        put("message", e.getMessage());
                        put("color", app.loginFooterColor);
                    }},
                    BreadcrumbType.ERROR);
        }
        mFooter.setBackground(footerColor);
        mFooterText.setTextColor(SystemUtils.getColorFromColorString(app.loginLinkColor));

        // Links built by bindContent get the new theme colors here as plain colors.
        for (TextView tv : footerLinkTextViews) {
            tv.setTextColor(SystemUtils.getColorFromColorString(app.buttonFooterColor));
        }

        for (TextView tv : secondaryLinkTextViews) {
            tv.setTextColor(SystemUtils.getColorFromColorString(app.loginLinkColor));
        }

        // Quick Tip setup.
        QuickTip.getInstance().updateTheme(app);

        // Use the login background image, if there is one.
        boolean isAppLevelLoginImageExist = LoginBackgroundImageManager.getInstance(getActivity()).isLoginBackgroundImageExist(app);
        // With an app-level image, the background image is shown and the compliance logo container
        // gets a rounded background in the footer color.
        if (isAppLevelLoginImageExist) {
            showLoginBackgroundImageView(getResources().getConfiguration());

            GradientDrawable compColor = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.border_rounded);
            if (compColor != null) {
                // An unparsable footer color falls back to white, as the footer above does.
                compColor.setColor(SystemUtils.getColorFromColorString(app.loginFooterColor));
            }
            mComplianceContainer.setBackground(compColor);
        }

        // When the theme has login-background image values, the image-load background color is
        // used; otherwise the plain login background color is used.
        if (LoginBackgroundImageManager.getInstance(getActivity()).isLoginBackgroundThemeValuesAvailable(app)) {
            mBackground.setBackground(SystemUtils.getDrawableFromColorString(app.loginImgLoadBackgroundColor));
        } else {
            // Background Color
            mBackground.setBackground(SystemUtils.getDrawableFromColorString(app.loginBackgroundColor));
        }
    }

    /**
     * shows and removes the fragment that is used for the system maintenance message
     *
     * @param show True will cause the new fragment to show, false will cause the fragment to be removed
     */
    public void showDialog(boolean show) {
        // Failures while removing or adding the fragment are logged and reported instead of thrown.
        try {
            FragmentManager manager = getFragmentManager();

            // Any dialog already under this tag is removed first, so at most one maintenance
            // dialog is on screen and show=false only removes it.
            Fragment oldFragment = manager.findFragmentByTag("SYSTEM_MAINTENANCE");
            if (oldFragment != null) {
                manager.beginTransaction().remove(oldFragment).commit();
            }

            if (!show) {
                return;
            }

            DialogFragment newFragment = DialogMessage.newInstance(Errors.getByName("_t.login.maintenance_header"),
                    Errors.getByName("_t.login.maintenance_message"));

            // Not cancelable, so back presses and outside taps do not dismiss it.
            newFragment.setCancelable(false);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
            newFragment.show(manager, "SYSTEM_MAINTENANCE");
        } catch (Exception e) {
            Log.d(TAG, "Exception removing system maintenance fragment: \n\tshow: " + Boolean.toString(show) + "\n\t"
                    + e.getMessage());
            Bugsnag.notify(e);
        }
    }

    /**
     * Lets other code switch back to the standard view by posting ShowStandardLoginEvent.
     */
    @Subscribe
    public void showStandardLogin(ShowStandardLoginEvent event) {
        useStandardView();
    }

    /**
     * Handles three outcomes of BiometricManager.canAuthenticate. Success with a stored biometric
     * user shows the prompt and sets the TOUCH state. Success with no stored user posts
     * "enrollmentOpenedTouch" and opens BiometricsEnrollFragment. No enrolled biometrics opens
     * BiometricsConfigurationFragment. Any other result, such as no hardware, does nothing beyond
     * hiding the keyboard.
     */
    @OnClick(R.id.login_main_touch_id_button)
    @TargetApi(Build.VERSION_CODES.M)
    void touchButtonClicked() {
        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPinButton.getWindowToken(), 0);

        BiometricManager biometricManager = BiometricManager.from(getActivity());

        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            // Biometrics enabled and set up, get the user required to authenticate.
            BiometricsAuthentication biometricsAuthentication = new BiometricsAuthentication(mMainActivity);
            if (biometricsAuthentication.getTouchUserInfo().size() > 0) {
                ((MainActivity) mMainActivity).showFingerAuthenticationIfAuthorized();
                mLoginViewState = LoginViewState.TOUCH_LOGIN;
            } else {
                // No user set up here yet, enroll a user.
                ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentOpenedTouch", ""));
                ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsEnrollFragment.class, null, true, 2));
            }
        } else if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            // No biometrics set up on device, take the user to biometrics configuration screen.
            ObserverBus.getInstance().postToDefault(
                    new ShowSubViewEvent(BiometricsConfigurationFragment.class,
                            null, true, 2));
        }

    }

    /**
     * Returns the same string as TAG.
     */
    @Override
    protected String setFragmentTAG() {
        return "LoginFragment";
    }

    /**
     * The three credential modes. The state decides which view setLoginView builds and what the
     * PIN button does.
     */
    private enum LoginViewState {STANDARD_LOGIN, TOUCH_LOGIN, PIN_LOGIN}

}
