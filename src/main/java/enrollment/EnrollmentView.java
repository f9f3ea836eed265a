package enrollment;

/**
 * The push enrollment screen as its presenter drives it.
 */
public interface EnrollmentView {
    void showDeclineAlert();

    void setSacChecked(boolean currentPreference);

    void close();

    /**
     * Ends the screen with its outcome for the caller.
     */
    void finishWithResult(int status, String fcmToken, String nickname, String errorMessage);
}
