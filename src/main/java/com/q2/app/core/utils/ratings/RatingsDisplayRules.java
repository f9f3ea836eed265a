package com.q2.app.core.utils.ratings;

/**
 * When the app-rating prompt may be shown: not while the user declined it for this version, and
 * only after MIN_SUCCESSFUL_LOGINS logins and MIN_DAYS_BETWEEN_PROMPTS days since it last showed.
 */
public class RatingsDisplayRules {
    public static final int MIN_SUCCESSFUL_LOGINS = 5;
    public static final long MIN_DAYS_BETWEEN_PROMPTS = 30;
    /**
     * 86,400,000 ms per day. Long arithmetic keeps 30 days (2,592,000,000 ms) from overflowing an
     * int.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final RatingsPreferences ratingsPreferences;

    public RatingsDisplayRules(RatingsPreferences ratingsPreferences) {
        this.ratingsPreferences = ratingsPreferences;
    }

    public boolean shouldDisplayAppRatingsPrompt(long nowMillis) {
        // With no prompt recorded, the last time reads 0, so the day rule passes at once and only
        // the login count decides.
        return !ratingsPreferences.isAppRatingsDisplayPreventedUntilUpdate()
                && ratingsPreferences.getNumberSuccessfulLoginSinceLastRatingsPrompt() >= MIN_SUCCESSFUL_LOGINS
                && nowMillis - ratingsPreferences.getTimeOfLastRatingsPrompt() >= MIN_DAYS_BETWEEN_PROMPTS * MILLIS_PER_DAY;
    }
}
