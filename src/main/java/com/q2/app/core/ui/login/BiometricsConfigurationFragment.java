/*
 * Shows the step that sends the user to the system security settings to set up a fingerprint
 * before biometric enrollment continues. onCreateView inflates the layout, binds the views with
 * ButterKnife and registers on the default ObserverBus; onDestroyView undoes both. The settings
 * button opens security settings for a result. On return, if the FingerprintManager reports
 * enrolled fingerprints, a ShowSubViewEvent for BiometricsEnrollFragment is posted after 500 ms.
 * Cancel posts an AppEvent and a CloseSubViewEvent instead. setThemeOnView colours the views, runs
 * again on the UI thread for each ThemeRefreshEvent, and a header-focus runnable is posted 1.5 s
 * after onStart and withdrawn in onPause.
 */
package com.q2.app.core.ui.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.BreadcrumbType;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.core.ThemeRefreshEvent;
import com.q2.app.core.events.nav.CloseSubViewEvent;
import com.q2.app.core.events.nav.ShowSubViewEvent;
import com.q2.app.core.ui.Q2Fragment;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.app.core.views.Q2TextView;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public class BiometricsConfigurationFragment extends Q2Fragment {
    /**
     * Returned by setFragmentTAG and used as the log tag for both caught exceptions below.
     */
    private static final String TAG = "TouchConfigurationFrag";

    private Unbinder mUnbinder;

    @BindView(R.id.layout)
    RelativeLayout background;

    @BindView(R.id.heading1)
    Q2TextView heading1;

    @BindView(R.id.paragraph1)
    Q2TextView paragraph1;

    @BindView(R.id.cancelButton)
    Q2Button cancelButton;

    @BindView(R.id.settingsButton)
    Q2Button settingsButton;

    /**
     * Created anew in every onStart, so onPause relies on onStart having run first.
     */
    private android.os.Handler handler;

    /**
     * Passed to startActivityForResult in gotoSettings; onActivityResult below reacts the same way
     * to any result.
     */
    static final int REQUEST_CODE = 3;

    /**
     * The same instance must be posted in onStart and removed in onPause, because removeCallbacks
     * matches by reference.
     */
    private Runnable focusHeader;

    @Override
    @TargetApi(23)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FingerprintManager needs API 23, hence the TargetApi annotation; resultCode and data are
        // not read, so the check runs whatever the user did in settings.
        FingerprintManager fingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        if (null != fingerprintManager) {
            try {
                // hasEnrolledFingerprints can throw SecurityException when the fingerprint
                // permission is missing, which the catch below handles.
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    // The runnable goes to a new Handler on the calling thread and is not kept in
                    // a field, so nothing in this class cancels it once posted.
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsEnrollFragment.class, null,
                                    true, 5));
                        }
                    }, 500L);
                }
            } catch (SecurityException e) {
                // On failure the error is only logged and reported, and no navigation happens.
                Log.d(TAG, "Exception handling onActivityResult: " + e.getMessage());
                Bugsnag.notify(e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set up a runnable to use to focus on the title and set the focus in onCreateView.
        focusHeader = () -> {
            // The view is made focusable, including in touch mode, before requestFocus, which has
            // no effect on a view that cannot take focus.
            heading1.announceForAccessibility(heading1.getText());
            heading1.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            heading1.setFocusableInTouchMode(true);
            heading1.setFocusable(true);
            heading1.requestFocus();
        };

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_biometrics_configuration, container, false);
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Registration here is paired with unregistering in onDestroyView, so handleThemeRefresh
        // only runs while a view exists.
        ObserverBus.getInstance().registerToDefault(this);

        // Must run before any bound field is used; the Unbinder is kept so onDestroyView can null
        // the fields again.
        mUnbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Nullable
    @Override
    protected String setFragmentTAG() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverBus.getInstance().unregisterFromDefault(this);
        // A second unbind on the same Unbinder throws IllegalStateException, so this must run once
        // per binding.
        mUnbinder.unbind();
    }

    @Override
    public void setThemeOnView() {
        AppColors appColors = Theme.getThemeColors(requireContext());
        background.setBackground(SystemUtils.getDrawableFromColorString(appColors.contentBackgroundColor));
        // The cast requires the close icon to be a bitmap. If Color.parseColor cannot read
        // buttonColor it throws, the catch reports it, and the rest of the theming still runs.
        Drawable upArrow = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.common_close_icon);
        try {
            upArrow.setTint(Color.parseColor(appColors.buttonColor));
        } catch (final Exception e) {
            Log.d(TAG, "Exception setting tint for color: " + appColors.buttonColor + "\n\t: Exception: " + e.getMessage());
            // The breadcrumb records the exception message and the colour string that failed to
            // parse, ahead of the notify call.
            Bugsnag.leaveBreadcrumb("Exception setting tint for color", new HashMap<String, Object>() {{
                put("message", e.getMessage());
                put("color", appColors.buttonColor);
            }}, BreadcrumbType.ERROR);
            Bugsnag.notify(e);
        }
        heading1.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        paragraph1.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));

        // The Theme helper styles the button itself; the text colour is then set separately from
        // its own theme value.
        Theme.themeNegativeButton(requireContext(), appColors, cancelButton);
        cancelButton.setTextColor(SystemUtils.getColorFromColorString(appColors.negativeButtonTextColor));

        Theme.themeSubmitButton(requireContext(), appColors, settingsButton);
        settingsButton.setTextColor(SystemUtils.getColorFromColorString(appColors.submitButtonTextColor));
    }

    // On start of the fragment, post the header focus through the handler
    @Override
    public void onStart() {
        // The 1500 ms delay means the header gets accessibility focus only if the fragment stays
        // started for 1.5 s.
        handler = new android.os.Handler();
        handler.postDelayed(focusHeader, 1500);
        super.onStart();
    }

    // On pause of the fragment, stop the handler
    @Override
    public void onPause() {
        // Drops a focus runnable still pending, so it does not run after the fragment has paused.
        handler.removeCallbacks(focusHeader);
        super.onPause();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.cancelButton)
    void cancelTouch() {
        // The AppEvent goes out before the CloseSubViewEvent, so subscribers learn of the cancel
        // before the sub view closes.
        ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentCancelledTouch", ""));
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.settingsButton)
    void gotoSettings() {
        // The settings screen returns to onActivityResult above, which decides whether to move on
        // to enrollment.
        startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_CODE);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void handleThemeRefresh(ThemeRefreshEvent themeRefreshEvent){
        // The event may be delivered off the main thread, and view changes must run on the UI
        // thread; getActivity() must not be null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });

    }

}
