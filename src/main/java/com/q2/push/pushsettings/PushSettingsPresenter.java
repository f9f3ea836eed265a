/*
 * Decides the push switch state and reacts to switch toggles for the settings screen. The switch
 * reads on only when push is enabled and registered to the logged-in username. Turning it on is
 * refused if another user holds push, opens enrollment if the OS allows notifications, and
 * otherwise shows the settings dialog. Choosing OS settings sets a pending flag that the next
 * refreshSwitchState consumes. Turning it off unenrolls and ignores the outcome.
 */
package com.q2.push.pushsettings;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.sdk_interfaces.SDKPushUtils;
import com.q2.sdk_interfaces.SdkUtils;

import settings.SettingsPresenter;

public class PushSettingsPresenter implements SettingsPresenter {

    private static final String TAG = "PushSettingsPresenter";
    private PushSettingsView view;
    private SdkUtils sdkUtils;
    /**
     * Set only by onSettingsChosen and cleared by the next refreshSwitchState.
     */
    private boolean pendingEnableRequest;

    public PushSettingsPresenter(PushSettingsView view, SdkUtils sdkUtils) {
        this.view = view;
        this.sdkUtils = sdkUtils;
        this.pendingEnableRequest = false;
    }

    private boolean isPushEnabledForUser() {

        SDKPushUtils sdkPushUtils = sdkUtils.getSDKPushUtils();

        String loggedInUsername = sdkUtils.getCurrentUserName();
        boolean isPushEnabled = sdkPushUtils.isPushEnabled();

        // For example, with push enabled for "alice" while "bob" is logged in, this returns false
        // and the switch shows off.
        return isPushEnabled && loggedInUsername.equals(sdkPushUtils.getPushUsername());
    }

    @Override
    public void refreshSwitchState() {
        // After the user went to OS settings, the next resume rechecks; if notifications are now
        // allowed there the enroll flow continues without another tap.
        if (pendingEnableRequest) {
            if (sdkUtils.getSDKPushUtils().isPushEnabledAtOS()) {
                view.setPushSwitchChecked(true);
                onPushEnabled();
            } else {
                view.setPushSwitchChecked(false);
            }
            pendingEnableRequest = false;
        } else {
            boolean isPushEnabled = isPushEnabledForUser();
            view.setPushSwitchChecked(isPushEnabled);
        }
    }

    @Override
    public void onPushDisabled() {
        Q2PushService.getInstance(sdkUtils).unenroll((result, reason) -> onUnenrollResult(result, reason));
    }

    @Override
    public void onPushEnabled() {
        SDKPushUtils sdkPushUtils = sdkUtils.getSDKPushUtils();
        String pushEnabledUsername = sdkPushUtils.getPushUsername();
        // A null push username means no one holds push, so enabling continues to the OS check.
        if (pushEnabledUsername != null &&
                !sdkUtils.getCurrentUserName().equals(pushEnabledUsername)) {
            view.showSecondUserAlert();
            // Puts back the switch the user just flipped on, since enabling was refused.
            view.setPushSwitchChecked(false);
        } else {
            if (sdkPushUtils.isPushEnabledAtOS()) {
                view.openPushEnrollment();
            } else {
                view.showSettingsDialog(new OsPushNotificationSettingsDialog.Listener() {
                    @Override
                    public void onSettingsChosen() {
                        // re-checked on the next resume
                        pendingEnableRequest = true;
                    }

                    @Override
                    public void onDismissed() {
                        // Dismissing without choosing settings turns the switch back off.
                        view.setPushSwitchChecked(false);
                    }
                });
            }
        }
    }

    private static void onUnenrollResult(boolean result, String reason) {
        // nothing to do after unenrolling
    }
}
