/*
 * Tests the app-ratings prompt against RatingsDisplayRules and RatingsPreferences. The rules need
 * a minimum count of successful logins, a minimum number of days since the last prompt and no
 * refusal for the current version. The first test shows the prompt and checks its two answers. The
 * second counts logins from real sign-ins and, with the "appRatings" setting on, finds the prompt
 * laid over the web app. The third calls the rules directly with a fixed clock.
 */
package com.q2.app.core.utils.ratings;

import static com.q2.app.core.ui.LoginTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.ui.UuxPage;
import com.q2.app.core.utils.Settings;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppRatingsTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void promptShowsWhenTheRulesAllowAndRemembersTheAnswer() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            RatingsPreferences preferences = new RatingsPreferences(activity);
            AppRatings ratings = new AppRatings(activity, preferences, new RatingsDisplayRules(preferences));
            ratings.showAppRatings();
            // A fresh install has no counted logins, so the rules keep the prompt hidden.
            assertFalse(ratings.isAppRatingsShowing());

            preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(RatingsDisplayRules.MIN_SUCCESSFUL_LOGINS);
            ratings.showAppRatings();
            assertTrue(ratings.isAppRatingsShowing());
            // Showing the prompt records its time, close to now.
            assertTrue(System.currentTimeMillis() - preferences.getTimeOfLastRatingsPrompt() < DAY);
            // Its buttons are drawn as buttons: of a button's height, their words in the middle.
            Button later = activity.findViewById(R.id.dar_rate_later_button_TextView);
            // At least 48 dp; at density 2.0 that is 96 px.
            assertTrue(later.getMinHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
            assertEquals(Gravity.CENTER, later.getGravity() & Gravity.CENTER);

            // Later: the prompt goes and the login count starts again.
            activity.findViewById(R.id.dar_rate_later_button_TextView).performClick();
            // Lets the delayed dismissal run before checking that the prompt is gone.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(ratings.isAppRatingsShowing());
            assertEquals(0, preferences.getNumberSuccessfulLoginSinceLastRatingsPrompt());

            // Rate now: the store listing opens and the prompt stays away until an update.
            preferences.saveTimeOfLastRatingsPrompt(0);
            preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(RatingsDisplayRules.MIN_SUCCESSFUL_LOGINS);
            ratings.showAppRatings();
            activity.findViewById(R.id.dar_rate_now_button_TextView).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
            // Rate now both opens the store listing and blocks the prompt until an update.
            assertTrue(preferences.isAppRatingsDisplayPreventedUntilUpdate());
        }
    }

    @Test
    public void eachSuccessfulLoginCountsAndThePromptComesOverTheWebAppWhenRatingsAreOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject settings = Settings.getInstance().getAllSettings(context);
        RatingsPreferences preferences = new RatingsPreferences(context);
        // One short of the minimum, so a single sign-in reaches it.
        preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(RatingsDisplayRules.MIN_SUCCESSFUL_LOGINS - 1);
        try {
            settings.put("appRatings", false);
            try (ActivityController<MainActivity> app = TestApp.launch()) {
                signIn(app.get(), "demo", "demo1234");
                // Logins are counted even with ratings switched off, yet no prompt view is added.
                TestApp.await(() -> preferences.getNumberSuccessfulLoginSinceLastRatingsPrompt() == RatingsDisplayRules.MIN_SUCCESSFUL_LOGINS);
                assertNull(app.get().findViewById(R.id.app_ratings_container));
            }
            UuxPage.clear();

            settings.put("appRatings", true);
            try (ActivityController<MainActivity> app = TestApp.launch()) {
                MainActivity activity = app.get();
                signIn(activity, "demo", "demo1234");
                TestApp.await(() -> new AppRatings(activity, preferences, new RatingsDisplayRules(preferences)).isAppRatingsShowing());
                UuxPage.logsIn();
                TestApp.await(() -> activity.webFrag.isVisible());
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The prompt is the last child of the content view, drawn over the web app once it
                // is visible.
                assertTrue(content.getChildAt(content.getChildCount() - 1).findViewById(R.id.app_ratings_container).isShown());
            }
        } finally {
            // Restores the setting and clears sticky events for later tests whatever the outcome.
            settings.put("appRatings", true);
            UuxPage.clear();
        }
    }

    @Test
    public void displayRulesNeedLoginsTimeSinceTheLastPromptAndNoRefusal() {
        Context context = RuntimeEnvironment.getApplication();
        RatingsPreferences preferences = new RatingsPreferences(context);
        RatingsDisplayRules rules = new RatingsDisplayRules(preferences);
        // A fixed clock of 100 days, 8,640,000,000 ms, keeps the time checks independent of the
        // real date.
        long now = 100 * DAY;
        preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(RatingsDisplayRules.MIN_SUCCESSFUL_LOGINS - 1);
        assertFalse(rules.shouldDisplayAppRatingsPrompt(now));
        preferences.saveNumberSuccessfulLoginSinceLastRatingsPrompt(RatingsDisplayRules.MIN_SUCCESSFUL_LOGINS);
        assertTrue(rules.shouldDisplayAppRatingsPrompt(now));

        // One millisecond short of the minimum gap fails, and the exact minimum passes, so the
        // bound is inclusive.
        preferences.saveTimeOfLastRatingsPrompt(now - RatingsDisplayRules.MIN_DAYS_BETWEEN_PROMPTS * DAY + 1);
        assertFalse(rules.shouldDisplayAppRatingsPrompt(now));
        preferences.saveTimeOfLastRatingsPrompt(now - RatingsDisplayRules.MIN_DAYS_BETWEEN_PROMPTS * DAY);
        assertTrue(rules.shouldDisplayAppRatingsPrompt(now));

        preferences.savePreventAppRatingsDisplayUntilUpdate(true);
        assertFalse(rules.shouldDisplayAppRatingsPrompt(now));
        // A refusal holds for the version it was given in only.
        context.getSharedPreferences("ratings", Context.MODE_PRIVATE).edit().putLong("preventedForVersionCode", -7).commit();
        assertTrue(rules.shouldDisplayAppRatingsPrompt(now));
    }
}
