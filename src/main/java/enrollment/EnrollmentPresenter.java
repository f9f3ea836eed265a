package enrollment;

/**
 * Enrollment actions of the push enrollment screen.
 */
public interface EnrollmentPresenter {
    void loadSacPreference();

    void onDeclineClicked();

    /**
     * Takes the user's three choices from the screen in one call.
     */
    void enroll(boolean accountAlerts, boolean securityAlerts, boolean useSecureAuthenticationCode);

    void unenroll();
}
