/*
 * Builds the "login" event by chaining setters that each store one string parameter, then track()
 * sends it through AnalyticsEvent.send.
 */
package analytics;

/**
 * The "login" usage event: the outcome and method of one login attempt.
 */
public class LoginAnalyticsEvent extends AnalyticsEvent {

    public LoginAnalyticsEvent() {
        super("login");
    }

    public LoginAnalyticsEvent success(boolean success) {
        // The flag is stored as the string "true" or "false".
        putParam("success", String.valueOf(success));
        return this;
    }

    public LoginAnalyticsEvent method(String method) {
        putParam("method", method);
        return this;
    }

    public LoginAnalyticsEvent errorMessage(String errorMessage) {
        putParam("errorMessage", errorMessage);
        return this;
    }

    public LoginAnalyticsEvent userId(String userId) {
        putParam("userId", userId);
        return this;
    }

    /**
     * A key equal to success, method, errorMessage or userId overwrites that value, and the last
     * write wins.
     */
    public LoginAnalyticsEvent attribute(String key, String value) {
        putParam(key, value);
        return this;
    }

    public void track() {
        send();
    }
}
