package com.q2.push.enrollmentprompt;

import android.os.Build;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.module_interfaces.PushManager;
import com.q2.sdk_interfaces.SdkUtils;

import enrollment.EnrollmentPresenter;
import enrollment.EnrollmentView;

/**
 * Handles the enrollment operations, interacting between the activity view logic and the push service
 */

public class PushEnrollmentPresenter implements EnrollmentPresenter, PushManager.PushInitListener {

    private final EnrollmentView view;
    private final SdkUtils sdkUtils;
    PushEnrollmentPresenter(EnrollmentView view, SdkUtils sdkUtils) {
        this.view = view;
        this.sdkUtils = sdkUtils;
    }

    /**
     * Sends the current preference for SAC to the view
     */
    @Override
    public void loadSacPreference() {
        view.setSacChecked(sdkUtils.getSDKPushUtils().isEnabledForSAC());
    }

    /**
     * Sends a signal to the view to launch the dialog to perform the deny
     */
    @Override
    public void onDeclineClicked() {
        //pass the deny to the view for the alert dialog
        view.showDeclineAlert();
    }

    /**
     * Enrolls the current user for push notifications, using the stored device nickname or the device model.
     * The result arrives asynchronously in onPushInit.
     *
     * @param accountAlerts               the user wants account alerts
     * @param securityAlerts              the user wants security alerts
     * @param useSecureAuthenticationCode the user's selection to use SAC or not
     */
    @Override
    public void enroll(boolean accountAlerts, boolean securityAlerts, boolean useSecureAuthenticationCode) {
        // Falls back to the device model only when no nickname is stored; an empty stored nickname
        // is sent as is.
        String nickname = sdkUtils.getSDKPushUtils().getDeviceNickname();
        if (nickname == null) {
            nickname = Build.MODEL;
        }
        // The push service reports back through onPushInit on this presenter, which then ends the
        // screen.
        Q2PushService.getInstance(sdkUtils).enroll(sdkUtils.getCurrentUserName(), nickname, accountAlerts, securityAlerts, useSecureAuthenticationCode, this);

    }

    /**
     * Unenrolls the user from push notifications and closes the view
     */
    @Override
    public void unenroll() {
        // The screen closes whatever the unenroll outcome; result and reason are ignored.
        Q2PushService.getInstance(sdkUtils).unenroll((result, reason) -> handleUnenrollResult(result, reason));
    }

    private void handleUnenrollResult(boolean unenrollResult, String errorReason) {
        view.close();
    }

    /**
     * Forwards the enrollment result to the view
     * @param successStatus status of the enrollment
     * @param fcmToken the token returned by the push service
     * @param nickname sent nickname string
     * @param pushId not forwarded
     * @param errorMessage error message
     */
    @Override
    public void onPushInit(int successStatus, String fcmToken, String nickname, String pushId, String errorMessage) {
        // The push id is dropped; the caller only receives status, token, nickname and error
        // message.
        view.finishWithResult(successStatus, fcmToken, nickname, errorMessage);
    }
}
