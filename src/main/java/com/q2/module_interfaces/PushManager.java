/*
 * Declares push notification operations: enrolling a device with alert categories and a nickname,
 * updating or unenrolling it, and querying the token, ids and enable state. enroll and unenroll
 * each take a listener through which their outcome is passed back.
 */
package com.q2.module_interfaces;

public interface PushManager {
    // <editor-fold desc="Callbacks">

    interface PushInitListener {
        /**
         * Receives an enrollment result as an int status together with the token, the device
         * nickname, the push id and an error message.
         */
        void onPushInit(int status, String fcmToken, String deviceNickname, String pushId, String errorMessage);
    }

    interface PushUnenrollListener {
        void onPushUnenrolled(boolean successful, String errorCode);
    }

    // </editor-fold>

    // <editor-fold desc="Public API">

    String getFCMToken();
    void initializePush(String username);
    void syncPush(String username);
    String getPushDeviceID();
    String getPushUsername();
    String getDeviceNickname();
    boolean getPushEnabledForAccountAlerts();
    boolean getPushEnabledForSecAlerts();
    boolean getPushEnabledForSAC();
    boolean pushHasBeenInitialized();
    boolean pushIsEnabledAtOS();
    boolean pushIsEnabled();

    /**
     * Changes the alert categories and nickname for a device that is already enrolled.
     */
    void update(String nickname, boolean accountAlerts, boolean securityAlerts, boolean enableSAC);
    void enroll(String pushUsername, String deviceNickname, boolean accountAlerts, boolean securityAlerts, boolean enableSAC, PushInitListener pushInitListener);
    void unenroll(PushUnenrollListener pushUnenrollListener);

    // </editor-fold>
}
