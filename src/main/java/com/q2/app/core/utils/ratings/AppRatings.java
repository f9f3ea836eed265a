/*
 * Shows an in-app rating prompt and records the user's choice. showAppRatings asks
 * RatingsDisplayRules whether to show the prompt now. If so, it inflates R.layout.app_rate over
 * the activity's content view with a slide-up animation, themes and wires three buttons, saves the
 * display time in RatingsPreferences and sends an analytics event. Each button sends its own
 * event, slides the overlay out and updates the preferences: rate now and don't rate block the
 * prompt until an update, and rate now also opens the Play Store listing. Later resets the login
 * counter, and hideAppRatings reuses its handler.
 */
package com.q2.app.core.utils.ratings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.cardview.widget.CardView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.utils.SystemUtils;
import com.q2.q2_ui_components.widgets.Q2Button;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;

import analytics.AnalyticsEvent;

import java.util.HashMap;

public class AppRatings {

    private static final String TAG = "AppRatings";

    /**
     * Activity whose window hosts the overlay; every view lookup in this class goes through it.
     */
    private Activity activity;

    private RatingsPreferences ratingsPreferences;

    private RatingsDisplayRules ratingsDisplayRules;


    public AppRatings(Activity activity, RatingsPreferences ratingsPreferences, RatingsDisplayRules ratingsDisplayRules) {
        this.activity = activity;
        this.ratingsPreferences = ratingsPreferences;
        this.ratingsDisplayRules = ratingsDisplayRules;
    }

    private void goToAppStore() {
        Uri marketUri = Uri.parse(String.format("market://details?id=%s", activity.getPackageName()));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Trying to start launch Play store: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Trying to start launch Play store", new HashMap<String, Object>() {
                {
                    put("message", e.getMessage());
                }
            }, BreadcrumbType.ERROR);
        }
    }

    private void hideAllViews(final ViewGroup mainView) {
        final Animation downAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Children are removed only after the slide-down ends, so the animation plays on
                // visible content; the emptied ratingsView itself stays attached to the content
                // view.
                mainView.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mainView.startAnimation(downAnim);
    }

    private void saveTimeStampOfCurrentRatingsView() {
        // Save the time that we show this.
        long currentUnixTime = System.currentTimeMillis();
        // Wall-clock milliseconds since the epoch at the moment the prompt is shown.
        ratingsPreferences.saveTimeOfLastRatingsPrompt(currentUnixTime);
    }

    private void setButtonAttributes(final ViewGroup ratingsView) {
        // Theme buttons
        AppColors colors = Theme.getThemeColors(activity);

        // Grab the buttons
        Q2Button rateNowButton = activity.findViewById(R.id.dar_rate_now_button_TextView);
        // These lookups go through the activity, not ratingsView, so they find the buttons only
        // after ratingsView has been added to the content view, which showAppRatings does first.
        Q2Button rateLaterButton = activity.findViewById(R.id.dar_rate_later_button_TextView);
        Q2Button dontRateButton = activity.findViewById(R.id.dar_dont_rate_button_TextView);

        Theme.themePrimaryButton(activity, colors, rateNowButton);
        rateNowButton.setTextColor(SystemUtils.getColorFromColorString(colors.primaryButtonTextColor));

        Theme.themeNormalButton(activity, colors, rateLaterButton);
        rateLaterButton.setTextColor(SystemUtils.getColorFromColorString(colors.buttonTextColor));

        Theme.themeNormalButton(activity, colors, dontRateButton);
        dontRateButton.setTextColor(SystemUtils.getColorFromColorString(colors.buttonTextColor));

        setRatingButtonListeners(ratingsView, rateNowButton, rateLaterButton, dontRateButton);
    }

    private void setRatingButtonListeners(final ViewGroup ratingsView, View rateNowView, View rateLaterView, View dontRateView) {
        rateNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsEvent("appRatingsRateApp").send();
                hideAllViews(ratingsView);
                // The flag is saved whether or not the store opens, because goToAppStore catches a
                // failed launch.
                ratingsPreferences.savePreventAppRatingsDisplayUntilUpdate(true);
                goToAppStore();
            }
        });
        rateLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsEvent("appRatingsAskLater").send();
                hideAllViews(ratingsView);
                // Later leaves the prompt eligible but resets the successful-login count to 0, so
                // counting restarts from zero.
                ratingsPreferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(0);
            }
        });
        dontRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AnalyticsEvent("appRatingsDismissed").send();
                hideAllViews(ratingsView);
                ratingsPreferences.savePreventAppRatingsDisplayUntilUpdate(true);
            }
        });
    }

    public boolean isAppRatingsShowing() {
        CardView container = activity.findViewById(R.id.app_ratings_container);
        // Returns false when no view with this id is in the activity, for example before any
        // prompt was inflated.
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    public void hideAppRatings() {
        if (isAppRatingsShowing()) {
            Q2Button rateLaterButton = activity.findViewById(R.id.dar_rate_later_button_TextView);
            // Closing programmatically goes through the rate-later handler, so it sends
            // appRatingsAskLater and resets the login count just as a user tap would.
            rateLaterButton.callOnClick();
        }
    }

    public void showAppRatings() {
        if (ratingsDisplayRules.shouldDisplayAppRatingsPrompt(System.currentTimeMillis())) {

            // Inflated with a null parent, so the MATCH_PARENT params passed to addView below
            // decide its size, filling the content view.
            ViewGroup ratingsView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.app_rate, null);

            ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.addView(ratingsView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Apply animation.
            Animation slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
            ratingsView.startAnimation(slideUpAnim);

            setButtonAttributes(ratingsView);

            // The timestamp is saved only when the rules allowed the prompt and it was actually
            // added.
            saveTimeStampOfCurrentRatingsView();

            new AnalyticsEvent("appRatingsPromptDisplayed").send();
        }
    }
}
