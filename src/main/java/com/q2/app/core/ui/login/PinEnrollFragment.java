/*
 * Shows the screen that introduces PIN enrollment and lets the user either cancel or go on to
 * create a PIN. Cancel sends analytics and an app event and then closes the sub view, while create
 * opens PinAccountCaptureFragment as a sub view; both are bus posts, not direct navigation. The
 * fragment is registered on the default ObserverBus from onCreateView to onDestroyView, and each
 * ThemeRefreshEvent in that window re-applies theme colors to the bound views. Each resume
 * schedules a delayed move of accessibility focus to the header, and pausing cancels it.
 */
package com.q2.app.core.ui.login;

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
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import org.greenrobot.eventbus.Subscribe;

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

public class PinEnrollFragment extends Q2Fragment
{
    /**
     * Returned by setFragmentTAG and used as the log tag when tinting fails in setThemeOnView.
     */
    private static final String TAG = "PinEnrollFragment";
    
    // Start UI defs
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
    @BindView(R.id.heading3)
    Q2TextView heading3;
    @BindView(R.id.paragraph3)
    Q2TextView paragraph3;
    @BindView(R.id.cancelButton)
    Q2Button cancelButton;
    @BindView(R.id.createButton)
    Q2Button createButton;
    // End UI defs

    private Unbinder mUnbinder;
    /**
     * Created with no looper argument in onCreateView, so it posts to the looper of the thread
     * running onCreateView.
     */
    private Handler handler;
    /**
     * onResume posts this exact instance and onPause removes it, so removeCallbacks only matches
     * while both use the same object.
     */
    private Runnable focusHeader;

    /**
     * Posts the app event with an empty payload before the close event, so listeners see the
     * cancellation before the sub view is closed; the close arguments TRUE and 3 are passed as
     * they stand.
     */
    @OnClick(R.id.cancelButton)
    void cancelTouch()
    {
        new AnalyticsEvent("enrollmentCancelledPasscode")
            .send();
        ObserverBus.getInstance()
            .postToDefault(new AppEvent("enrollmentCancelledPin", ""));
        ObserverBus.getInstance()
            .postToDefault(new CloseSubViewEvent(Boolean.TRUE, 3));
    }

    /**
     * Passes null as the second argument and TRUE and 5 as the rest, and leaves any closing of
     * this screen to whoever handles the event.
     */
    @OnClick(R.id.createButton)
    void createPin()
    {
        ObserverBus.getInstance()
            .postToDefault(new ShowSubViewEvent(PinAccountCaptureFragment.class, null, Boolean.TRUE, 5));
    }
    
    /**
     * Delivered only while registered, between onCreateView and onDestroyView; the work is posted
     * to the UI thread because setThemeOnView changes views.
     */
    @Subscribe
    public void handleThemeRefresh(ThemeRefreshEvent event)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PinEnrollFragment.this.setThemeOnView();
            }
        });
    }

    /**
     * Only landscape and portrait trigger a rebind, so an undefined orientation keeps the current
     * views; the returned unbinder replaces the old one so onDestroyView unbinds the current
     * bindings.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mUnbinder = orientationChange(R.layout.fragment_pin_enroll, mUnbinder);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Sent once per fragment creation, not on each view inflation, so recreating the view does
        // not resend it.
        new AnalyticsEvent("enrollmentOpenedPasscode")
            .send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        handler = new Handler();
        
        // Reads headerText only when it runs, so it must not run after onDestroyView has unbound
        // the views.
        focusHeader = () ->
        {
            // The header is made important and focusable, also in touch mode, because otherwise
            // requestFocus would not move focus to a plain text view.
            headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            headerText.setFocusable(true);
            headerText.setFocusableInTouchMode(true);
            headerText.requestFocus();
        };
        
        View view = inflater.inflate(R.layout.fragment_pin_enroll, container, false);
        // Views are bound before the bus registration, so a ThemeRefreshEvent arriving right after
        // registration finds the fields set.
        mUnbinder = ButterKnife.bind(this, view);
        ObserverBus.getInstance()
            .registerToDefault(this);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ObserverBus.getInstance()
            .unregisterFromDefault(this);
        // Unbinding nulls every bound field and throws if done twice; it runs after unregistering
        // so no new theme event reaches cleared fields.
        mUnbinder.unbind();
    }

    @Override
    public void onPause()
    {
        // Cancelling before the superclass call means a pending focus move cannot fire once the
        // fragment is paused.
        handler.removeCallbacks(focusHeader);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // If the fragment is paused within 1500 ms of resuming, the header never gets focus for
        // that resume.
        handler.postDelayed(focusHeader, 1500);
    }

    @Override
    protected String setFragmentTAG()
    {
        return TAG;
    }

    @Override
    public void setThemeOnView()
    {
        AppColors colors = Theme.getThemeColors(requireContext());

        // Each color comes as a string from the theme and is turned into a drawable or an int
        // color by SystemUtils.
        background.setBackground(SystemUtils.getDrawableFromColorString(colors.contentBackgroundColor));

        headerText.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));

        Drawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.common_close_icon);
        try
        {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, so the
            // catch logs and reports the value to Bugsnag instead of stopping the rest of the
            // theming.
            drawable.setTint(Color.parseColor(colors.buttonColor));
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception setting tint for color: " + colors.buttonColor + "\n\t: Exception: " + e.getMessage());
            com.bugsnag.android.Bugsnag.notify(e);
        }

        heading1.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));
        paragraph1.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));

        heading2.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));
        paragraph2.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));

        heading3.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));
        paragraph3.setTextColor(SystemUtils.getColorFromColorString(colors.contentTextColor));

        // Each text color is set after its theme helper runs, so these text colors are the last
        // ones applied to the buttons.
        Theme.themeNegativeButton(requireContext(),colors, cancelButton);
        cancelButton.setTextColor(SystemUtils.getColorFromColorString(colors.negativeButtonTextColor));

        Theme.themeSubmitButton(requireContext(),colors, createButton);
        createButton.setTextColor(SystemUtils.getColorFromColorString(colors.submitButtonTextColor));
    }
}
