/*
 * Operations the settings presenter calls to update the switch, show alerts and open enrollment.
 */
package com.q2.push.pushsettings;

public interface PushSettingsView {
    void setPushSwitchChecked(boolean enabled);

    void showSecondUserAlert();

    void showSettingsDialog(OsPushNotificationSettingsDialog.Listener dialogListener);

    void openPushEnrollment();
}
