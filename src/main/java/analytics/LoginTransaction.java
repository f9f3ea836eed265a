/*
 * Wraps an AnalyticsEvent named "loginTransaction" instead of extending it. Setters record string
 * parameters and return this for chaining, and finish() sends whatever has been set.
 */
package analytics;

/**
 * The "loginTransaction" usage event: how one login attempt ended, sent by finish().
 */
public class LoginTransaction {
    private final AnalyticsEvent event = new AnalyticsEvent("loginTransaction");

    public LoginTransaction setSuccessful(boolean successful) {
        event.putParam("successful", String.valueOf(successful));
        return this;
    }

    public LoginTransaction setFailureReason(String failureReason) {
        event.putParam("failureReason", failureReason);
        return this;
    }

    public LoginTransaction setLoginMethod(String loginMethod) {
        event.putParam("loginMethod", loginMethod);
        return this;
    }

    public void finish() {
        // Calling finish twice sends the event twice with the same parameters.
        event.send();
    }
}
