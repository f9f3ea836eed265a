/*
 * Shows the biometric enrollment intro and lets the user either continue to capture or cancel.
 * onCreateView inflates and binds the views, creates the Handler and the header-focus runnable,
 * and registers on the default ObserverBus; onDestroyView unregisters and unbinds. When the
 * fragment's enter animation ends, the focus runnable is posted 2 s later, and onPause removes it.
 * Enroll posts a ShowSubViewEvent for BiometricsCaptureFragment; cancel sends an analytics event,
 * an AppEvent and a CloseSubViewEvent. A portrait or landscape configuration change re-lays out
 * the screen through orientationChange, and setThemeOnView reruns on the UI thread for each
 * ThemeRefreshEvent.
 */
package com.q2.app.core.ui.login;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import analytics.AnalyticsEvent;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

public class BiometricsEnrollFragment extends Q2Fragment {
    private static final String TAG = "TouchEnrollFragment";

    private Unbinder mUnbinder;

    /**
     * Created once per view in onCreateView, so onPause and the animator listener can use it only
     * after onCreateView has run.
     */
    private Handler handler;

    @BindView(R.id.layout)
    RelativeLayout background;

    @BindView(R.id.headerText)
    Q2TextView headerText;

    @BindView(R.id.heading1)
    Q2TextView heading1;

    @BindView(R.id.paragraph1)
    Q2TextView paragraph1;

    @BindView(R.id.heading2)
    Q2TextView heading2;

    @BindView(R.id.paragraph2)
    Q2TextView paragraph2;

    @BindView(R.id.cancelButton)
    Q2Button cancelButton;

    @BindView(R.id.enrollButton)
    Q2Button enrollButton;

    /**
     * The same instance is posted after the enter animation and removed in onPause, because
     * removeCallbacks matches by reference.
     */
    private Runnable focusHeader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_biometrics_enroll, container, false);
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Set before the lambda and the animator listener are built, since both use this handler.
        handler = new android.os.Handler();
        // Set up a runnable to use to focus on the title and set the focus in onCreateView.
        focusHeader = () -> {
            // Focusability is set before requestFocus, which has no effect on a view that cannot
            // take focus.
            headerText.setFocusableInTouchMode(true);
            headerText.setFocusable(true);
            headerText.announceForAccessibility(headerText.getText());
            headerText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            headerText.requestFocus();
        };
        // Paired with unregistering in onDestroyView, so ThemeRefreshEvent handling only occurs
        // while a view exists.
        ObserverBus.getInstance().registerToDefault(this);

        // The returned Unbinder is stored so onDestroyView, or orientationChange after a rotation,
        // can release the bindings.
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
        // Sent once per fragment creation rather than per view, so recreating the view does not
        // send it again.
        new AnalyticsEvent("enrollmentOpenedBiometric").send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObserverBus.getInstance().unregisterFromDefault(this);
        // Must run after unregistering, so a late ThemeRefreshEvent cannot reach views whose
        // fields are already null.
        mUnbinder.unbind();
    }

    @Override
    public void setThemeOnView() {
        AppColors appColors = Theme.getThemeColors(requireContext());
        background.setBackground(SystemUtils.getDrawableFromColorString(appColors.contentBackgroundColor));
        headerText.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        // The cast requires the close icon to be a bitmap. If Color.parseColor rejects
        // buttonColor, the catch reports it and theming continues.
        Drawable upArrow = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.common_close_icon);
        try {
            upArrow.setTint(Color.parseColor(appColors.buttonColor));
        } catch (final Exception e) {
            Log.d(TAG, "Exception setting tint for color: " + appColors.buttonColor + "\n\t: Exception: " + e.getMessage());
            // The breadcrumb stores the exception message and the colour string that failed, ahead
            // of the notify call.
            Bugsnag.leaveBreadcrumb("Exception setting tint for color", new HashMap<String, Object>() {{
                put("message", e.getMessage());
                put("color", appColors.buttonColor);
            }}, BreadcrumbType.ERROR);
            Bugsnag.notify(e);
        }
        heading1.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        paragraph1.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        heading2.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));
        paragraph2.setTextColor(SystemUtils.getColorFromColorString(appColors.contentTextColor));

        // The Theme helper styles the button; its text colour is then set from the matching theme
        // value.
        Theme.themeNegativeButton(requireContext(), appColors, cancelButton);
        cancelButton.setTextColor(SystemUtils.getColorFromColorString(appColors.negativeButtonTextColor));

        Theme.themeSubmitButton(requireContext(), appColors, enrollButton);
        enrollButton.setTextColor(SystemUtils.getColorFromColorString(appColors.submitButtonTextColor));
    }

    // On pause of the fragment, stop the handler
    @Override
    public void onPause() {
        // Removes a focus runnable that is still pending, so it does not fire after the fragment
        // pauses.
        handler.removeCallbacks(focusHeader);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape trigger a re-layout; any other orientation value leaves the
        // current views in place.
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // The result is stored back into mUnbinder, which onDestroyView later unbinds.
            mUnbinder = orientationChange(R.layout.fragment_biometrics_enroll, mUnbinder);
        }
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // nextAnim is the animator resource for this transition; the inflated animator is returned
        // unchanged apart from the listener.
        Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        // Only entering transitions schedule the header focus; exit animations get no listener.
        if (enter) {
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // not used
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The 2000 ms delay starts from the end of the enter animation, so focus moves
                    // to the header about two seconds after the screen settles.
                    handler.postDelayed(focusHeader, 2000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // not used
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // not used
                }
            });
        }
        return anim;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.cancelButton)
    void cancelClicked() {
        // The analytics event is sent before the bus events, so it is recorded even if closing the
        // sub view tears this fragment down.
        new AnalyticsEvent("enrollmentCancelledBiometric").send();
        ObserverBus.getInstance().postToDefault(new AppEvent("enrollmentCancelledTouch", ""));
        ObserverBus.getInstance().postToDefault(new CloseSubViewEvent(true, 3));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.enrollButton)
    void enrollClicked() {
        // The capture step is opened as a new sub view; this screen posts no close event for
        // itself here.
        ObserverBus.getInstance().postToDefault(new ShowSubViewEvent(BiometricsCaptureFragment.class, null, true, 5));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void handleThemeRefresh(ThemeRefreshEvent themeRefreshEvent){
        // The event may arrive off the main thread, while view updates must run on the UI thread;
        // getActivity() must not be null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setThemeOnView();
            }
        });
    }
}
