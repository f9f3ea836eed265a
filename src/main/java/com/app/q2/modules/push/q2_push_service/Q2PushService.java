package com.app.q2.modules.push.q2_push_service;

import android.app.NotificationManager;
import android.content.Context;

import com.app.q2.modules.push.q2_push_service.data.PushDataRepository;
import com.app.q2.modules.push.q2_push_service.data.PushDataRepositoryImpl;
import com.app.q2.modules.push.q2_push_service.data.PushLocalStorage;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.app.q2.modules.push.q2_push_service.interactor.PushInteractor;
import com.app.q2.modules.push.q2_push_service.interactor.PushInteractorImpl;
import com.app.q2.modules.push.q2_push_service.networking.PushWebserviceImpl;
import com.app.q2.modules.push.q2_push_service.utilities.NotificationChannelCreator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.PushManager;
import com.q2.sdk_interfaces.PushReceiverModule;
import com.q2.sdk_interfaces.SdkUtils;

import logging.LogHolder;

/**
 * Implementation of the push service based on Firebase
 */
public class Q2PushService implements PushManager {

    private static Q2PushService INSTANCE;
    private static final String TAG = "PushService";
    private SdkUtils sdkUtils;
    private PushDataRepository pushDataRepository;
    private PushInteractor pushInteractor;

    /**
     * Service to manage push enabling/disabling and syncing
     *
     * @param sdkUtils - sdk utilities
     */
    private Q2PushService(SdkUtils sdkUtils) {
        this.sdkUtils = sdkUtils;
        Context context = sdkUtils.getApplicationContext();
        pushDataRepository = new PushDataRepositoryImpl(context);
        pushInteractor = new PushInteractorImpl(new PushWebserviceImpl(), new PushLocalStorage(context), this.sdkUtils);
    }

    /**
     * All notification channels should be called before notifications are presented
     * NOTE: Apps must create a default channel to present notifications
     */
    private void createNotificationChannels() {

        NotificationManager notificationManager = (NotificationManager) sdkUtils.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannelCreator.INSTANCE.createSecurityChannel(notificationManager);

        for(PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
            module.createNotificationChannel(
                    this.sdkUtils.getApplicationContext(),
                    notificationManager );
        }

    }

    /**
     * Get an instance of Q2PushService
     *
     * @param sdkUtils - SdkUtils interface implementation
     * @return instance of Q2PushService
     */
    public static Q2PushService getInstance(SdkUtils sdkUtils) {
        if (INSTANCE == null) {
            INSTANCE = new Q2PushService(sdkUtils);
        }

        return INSTANCE;
    }

    /**
     * Enroll push for all push notification types
     *
     * @param username      String - username used to enroll push
     * @param deviceName    String - user supplied name for a device
     * @param pushCallback  callback that will be used to return success
     *                      or failure
     */
    @Override
    public void enroll(final String username, String deviceName, boolean accountAlerts, boolean securityAlerts, boolean enableSAC, final PushInitListener pushCallback) {
        createNotificationChannels();

        final String lastEnrolledUser = pushDataRepository.getPushUsername();
        if (lastEnrolledUser != null && !lastEnrolledUser.equals(username) ) {

            // push is already enrolled for a different user
            pushCallback.onPushInit(2, "", "", "", "");
            return;
        }


        final Q2PushCategories channels = new Q2PushCategories(
                accountAlerts,
                securityAlerts,
                enableSAC
        );

        turnOnPush(username, deviceName, channels, pushCallback);

    }

    /**
     * Get the user supplied name for the enrolled device that will be used to identify the device
     *
     * @return user supplied name
     */
    @Override
    public String getDeviceNickname() {
        return pushDataRepository.getDeviceNickname();
    }

    /**
     * Acquire the Firebase FCM token for push messages
     *
     * @return Firebase Token
     */
    @Override
    public String getFCMToken() {
        return pushDataRepository.getFCMToken();
    }

    /**
     * Get the push device id
     *
     * @return pushDeviceID
     */
    @Override
    public String getPushDeviceID() {
        return pushDataRepository.getPushDeviceID();
    }

    /**
     * Get push state for account alerts
     *
     * @return push state of  account alerts
     */
    @Override
    public boolean getPushEnabledForAccountAlerts() {
        return pushDataRepository.getPushEnabledForAccountAlerts();
    }

    /**
     * Get push state for sac
     *
     * @return push state of  sac
     */
    @Override
    public boolean getPushEnabledForSAC() {
        return pushDataRepository.getPushEnabledForSAC();
    }

    /**
     * Get push state of sec alerts
     *
     * @return push state of sec alerts
     */
    @Override
    public boolean getPushEnabledForSecAlerts() {
        return pushDataRepository.getPushEnabledForSecAlerts();
    }

    public long getPushLastModifiedDate() {
        return pushDataRepository.getPushLastModifiedDate();
    }

    public int getPushUserId() {
        return pushDataRepository.getPushUserId();
    }

    @Override
    public String getPushUsername() {
        return pushDataRepository.getPushUsername();
    }

    @Override
    public void initializePush(final String username) {
        syncPush(username);
    }

    /**
     * Check to see if push was ever initialized
     *
     * @return boolean verification that push is registered
     */
    @Override
    public boolean pushHasBeenInitialized() {
        return pushDataRepository.pushHasBeenInitialized();
    }

    /**
     * Check to see if push is currently enabled for any push type
     *
     * @return boolean verification that push is enabled for any push type
     */
    @Override
    public boolean pushIsEnabled() {
        return pushDataRepository.pushIsEnabled();
    }

    @Override
    public boolean pushIsEnabledAtOS() {
        return pushDataRepository.pushIsEnabledAtOS();
    }

    /**
     * Sync push status for the given user
     *
     * @param username - String username that will be used to sync push alerts.
     */
    @Override
    public void syncPush(final String username) {
        pushInteractor.syncPush(username, null);
    }

    /**
     * Disable push for all push types
     *
     * @param pushCallback - callback that will be used to notify of success or failure
     */
    @Override
    public void unenroll(final PushUnenrollListener pushCallback) {
        pushInteractor.disablePush(
                new PushInteractor.PushCallBack() {
                    @Override
                    public void onFailure(String s) {
                        LogHolder.e(TAG).log("Disabling Push failed: %s", s);
                        if (pushCallback != null) {
                            pushCallback.onPushUnenrolled(false, s);
                        }
                        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
                            module.onPushDisabled();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        LogHolder.tag(TAG).log("Push Disabled Success");
                        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
                            module.onPushDisabled();
                        }
                        if (pushCallback != null) {
                            pushCallback.onPushUnenrolled(true, null);
                        }
                    }
                }
        );
    }

    @Override
    public void update(String nickname, boolean accountAlerts, boolean securityAlerts, boolean enableSAC) {
        if (pushIsEnabled() ) {
            pushDataRepository.saveDeviceNickname(nickname);

            pushDataRepository.savePushCategories(
                    new Q2PushCategories(accountAlerts, securityAlerts, enableSAC)
            );
        }
    }

    /**
     * Enable push through Firebase and the push backend
     *
     * @param username     - username used for push enabling
     * @param channels     - supported notification channels for operation
     * @param pushCallback - callback to return success or failure of enabling push
     */
    private void turnOnPush(final String username, final String deviceNickname, final Q2PushCategories channels, final PushInitListener pushCallback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    LogHolder.e(TAG).log("getInstanceId failed: %s", task.getException());
                    pushCallback.onPushInit(1, "", "", "", String.valueOf(task.getException()));
                    return;
                }
                final String fcmToken = task.getResult();
                final String finalDeviceNickname = deviceNickname != null ? deviceNickname : pushDataRepository.getDeviceNickname();

                pushInteractor.enablePush(
                        fcmToken,
                        finalDeviceNickname,
                        username,
                        channels,
                        new PushInteractor.PushCallBack() {
                            @Override
                            public void onFailure(String s) {
                                LogHolder.e(TAG).log("Enabling Push failed: %s", s);
                                pushCallback.onPushInit(1, "", "", "", s);
                            }

                            @Override
                            public void onSuccess() {
                                pushCallback.onPushInit(0, fcmToken, finalDeviceNickname, "", "");
                                LogHolder.tag(TAG).log("Push Initialization Success");
                                for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
                                    module.onPushEnabled();
                                }
                            }
                        }
                );
            }
        });
    }

    private Q2PushService() {}

}
