/*
 * Keeps this device's push registration on the server and its local record in PushLocalStorage in
 * step. Each public operation first fetches the server target for the stored device ID. It then
 * creates, updates, undeletes or deletes that target through PushWebservice and records the
 * outcome locally through one of three writers: turn on, turn off or delete. Sync compares the
 * server target with storage and lets the newer sync time win; otherwise it pushes local state
 * back to the server. Results reach callers through PushCallBack, and internal server writes are
 * bridged by WebCallback.
 */
package com.app.q2.modules.push.q2_push_service.interactor;

import com.app.q2.modules.push.q2_push_service.data.PushLocalStorage;
import com.app.q2.modules.push.q2_push_service.data.PushState;
import com.app.q2.modules.push.q2_push_service.data.model.PushRegistration;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.app.q2.modules.push.q2_push_service.networking.PushWebservice;
import com.q2.app.ws.models.PushResponseEntity;
import com.q2.sdk_interfaces.SdkUtils;

import java.util.Date;
import java.util.HashMap;

import logging.LogHolder;

/**
 * All push state is read from and written to localStorage, so each operation sees whatever earlier
 * callbacks saved there.
 */
public class PushInteractorImpl implements PushInteractor {
    private static final String TAG = "PushInteractorImpl";
    private PushWebservice webservice;
    private PushLocalStorage localStorage;
    private SdkUtils sdkUtils;

    public PushInteractorImpl(PushWebservice webservice, PushLocalStorage pushLocalStorage, SdkUtils sdkUtils) {
        this.webservice = webservice;
        localStorage = pushLocalStorage;
        this.sdkUtils = sdkUtils;
    }

    @Override
    public void deletePush(PushCallBack pushCallBack) {
        PushWebservice.DeletePushTargetsCallback callback = new PushWebservice.DeletePushTargetsCallback() {
            @Override
            public void onSuccess(PushResponseEntity pushTarget, String message) {
                if (pushTarget != null) {
                    if (pushCallBack != null) {
                        // The caller is told before storage is cleared, so code run inside
                        // onSuccess still reads the previous local state.
                        pushCallBack.onSuccess();
                    }
                    deleteLocalPush(pushTarget.getServerSyncTimeAsDateTime());
                } else {
                    // A null target is routed to this callback's own onFailure, which reports the
                    // message and deletes locally with the current time; the UUX refresh below
                    // still runs.
                    onFailure(message);
                }
                update2FADeviceInUUX();
            }

            @Override
            public void onFailure(String message) {
                if (pushCallBack != null) {
                    pushCallBack.onFailure(message);
                }
                deleteLocalPush(new Date().getTime());
            }
        };
        webservice.deletePushTarget(localStorage.getPushDeviceID(), callback);
    }

    @Override
    public void disablePush(PushCallBack pushCallBack) {
        PushWebservice.PushTargetCallback callback = new PushWebservice.PushTargetCallback() {
            @Override
            public void onDeviceNotFound() {
                turnOffLocalPush(new Date().getTime());
                LogHolder.e(TAG).log("Device not found trying to disable push");
                if (pushCallBack != null) {
                    // Push is already off locally at this point, yet the caller receives a failure
                    // with an empty message.
                    pushCallBack.onFailure("");
                }
            }

            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                WebCallback webCallback = new WebCallback() {
                    @Override
                    public void completedSuccesfully(PushResponseEntity pushTarget) {
                        turnOffLocalPush(pushTarget.getServerSyncTimeAsDateTime());
                        if (pushCallBack != null) {
                            pushCallBack.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        turnOffLocalPush(new Date().getTime());
                        if (pushCallBack != null) {
                            pushCallBack.onFailure(message);
                        }
                    }
                };
                // Reuses the stored token and nickname but sends enabled=false with all three
                // categories off.
                updatePush(localStorage.getFcmPushToken(), localStorage.getDeviceNickname(), false, new Q2PushCategories(false, false, false), pushTarget, webCallback);
            }

            @Override
            public void onFailure(String message) {
                turnOffLocalPush(new Date().getTime());
                if (pushCallBack != null) {
                    pushCallBack.onFailure(message);
                }
            }
        };
        webservice.getPushTargetForDeviceID(localStorage.getPushDeviceID(), callback);
    }

    @Override
    public void enablePush(String fcmToken, String deviceNickname, String username, Q2PushCategories q2PushCategories, PushCallBack pushCallBack) {
        WebCallback webCallback = new WebCallback() {
            @Override
            public void completedSuccesfully(PushResponseEntity pushTarget) {
                // Stores the token, nickname and categories this call requested, but the userId
                // and sync time from the server's reply; updatePush only logs a reply that differs
                // from the request.
                turnOnLocalPush(fcmToken, deviceNickname, username, pushTarget.userId, q2PushCategories, pushTarget.getServerSyncTimeAsDateTime());
                if (pushCallBack != null) {
                    pushCallBack.onSuccess();
                }
            }

            @Override
            public void onError(String message) {
                // Errors leave local storage untouched, so a failed enable keeps whatever state
                // was stored before.
                if (pushCallBack != null) {
                    pushCallBack.onFailure(message);
                }
            }
        };
        PushWebservice.PushTargetCallback callback = new PushWebservice.PushTargetCallback() {

            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                updatePush(fcmToken, deviceNickname, true, q2PushCategories, pushTarget, webCallback);
            }

            @Override
            public void onDeviceNotFound() {
                createNewDevicePushTarget(fcmToken, deviceNickname, username, q2PushCategories, webCallback);
            }

            @Override
            public void onFailure(String message) {
                if (pushCallBack != null) {
                    pushCallBack.onFailure(message);
                }
            }
        };
        webservice.getPushTargetForDeviceID(localStorage.getPushDeviceID(), callback);
    }

    @Override
    public PushRegistration getCurrentPushRegistration() {
        // Reads local storage only; no network call is made.
        return localStorage.getSavedPushRegistration();
    }

    @Override
    public void syncPush(String username, PushCallBack pushCallBack) {
        // A null username is only logged as an SDK event, and the callback is never invoked on
        // this path.
        if (username == null) {
            sdkUtils.logEvent("syncPush: UserName is null", new HashMap<>());
        } else if (!username.equals(localStorage.getActiveUsername()) && localStorage.getActiveUsername() != null && localStorage.getPushState() == PushState.ON) {
            LogHolder.e(TAG).log("Second user logged in, do not sync");
            if (pushCallBack != null) {
                pushCallBack.onFailure("");
            }
        } else {
            webservice.getPushTargetForDeviceID(localStorage.getPushDeviceID(), new PushWebservice.PushTargetCallback() {
                @Override
                public void onDeviceNotFound() {
                    // Not found on the server only triggers re-registration when push is on
                    // locally; for any other state there is nothing to sync.
                    if (localStorage.getPushState() == PushState.ON) {
                        // enablePush fetches the target again and, if the device is still missing,
                        // creates a new one.
                        updateServerToMatchDevice(username, pushCallBack);
                    } else if (pushCallBack != null) {
                        pushCallBack.onSuccess();
                    }
                }

                @Override
                public void onFailure(String message) {
                    LogHolder.e(TAG).log("Failed to get push status from server: " + message);
                    if (pushCallBack != null) {
                        pushCallBack.onFailure(message);
                    }
                }

                @Override
                public void onSuccess(PushResponseEntity pushTarget) {
                    syncWithPushResponseEntity(username, pushTarget, pushCallBack);
                }
            });
        }
    }

    /**
     * Deleted takes priority over enabled. A server time of zero or less is replaced with the
     * device clock, so a usable time is always stored.
     */
    private void updateDeviceToMatchServer(String username, PushResponseEntity pushTarget, Q2PushCategories categories) {
        long syncDate = pushTarget.getServerSyncTimeAsDateTime();
        if (syncDate <= 0) {
            syncDate = new Date().getTime();
        }
        if (pushTarget.deleted) {
            deleteLocalPush(syncDate);
        } else if (pushTarget.enabled) {
            // Token, nickname and user ID come from the server; the username comes from the
            // caller.
            turnOnLocalPush(pushTarget.gcmToken, pushTarget.nickName, username, pushTarget.userId, categories, syncDate);
        } else {
            turnOffLocalPush(syncDate);
            // turnOffLocalPush does not touch the nickname, so the server's nickname is saved
            // separately.
            localStorage.saveDeviceNickname(pushTarget.nickName);
        }
    }

    /**
     * Re-applies the local PushState to the server by calling the matching public operation, and
     * each of those looks up the server target again before writing. Any other state only logs and
     * fails with an empty message.
     */
    private void updateServerToMatchDevice(String username, PushCallBack pushCallBack) {
        if (localStorage.getPushState() == PushState.ON) {
            // The stored token, nickname and categories are sent, so the server is rewritten with
            // exactly what the device holds.
            enablePush(localStorage.getFcmPushToken(), localStorage.getDeviceNickname(), username, localStorage.getPushCategories(), pushCallBack);
        } else if (localStorage.getPushState() == PushState.REJECTED) {
            disablePush(pushCallBack);
        } else if (localStorage.getPushState() == PushState.DELETED) {
            deletePush(pushCallBack);
        } else {
            LogHolder.e(TAG).log("updateServerToMatchDevice called and local PushState is %s", localStorage.getPushState());
            if (pushCallBack != null) {
                pushCallBack.onFailure("");
            }
        }
    }

    /**
     * Apart from setting state DELETED and the sync time, it clears every stored field: token,
     * nickname and username become null, categories become null and the user ID becomes
     * NO_USER_ID_SET.
     */
    private void deleteLocalPush(long updateDate) {
        localStorage.savePushState(PushState.DELETED);
        localStorage.saveFcmPushToken(null);
        localStorage.saveDeviceNickname(null);
        localStorage.saveActiveUsername(null);
        localStorage.saveActiveID(PushLocalStorage.NO_USER_ID_SET);
        localStorage.savePushCategories(null);
        localStorage.saveSyncDate(updateDate);
    }

    /**
     * Unlike deleteLocalPush, this keeps the FCM token and nickname, which disablePush and
     * updateServerToMatchDevice read back later. It also resets categories to a freshly
     * constructed Q2PushCategories instead of null.
     */
    private void turnOffLocalPush(long updateDate) {
        localStorage.savePushState(PushState.REJECTED);
        localStorage.saveActiveUsername(null);
        localStorage.savePushCategories(new Q2PushCategories());
        localStorage.saveActiveID(PushLocalStorage.NO_USER_ID_SET);
        localStorage.saveSyncDate(updateDate);
    }

    /**
     * Overwrites every stored registration field from the arguments, including the sync time.
     */
    private void turnOnLocalPush(String fcmToken, String deviceNickname, String username, int userID, Q2PushCategories
            q2PushCategories, long updateDate) {
        localStorage.saveFcmPushToken(fcmToken);
        localStorage.savePushState(PushState.ON);
        localStorage.saveDeviceNickname(deviceNickname);
        localStorage.saveActiveUsername(username);
        localStorage.savePushCategories(q2PushCategories);
        localStorage.saveActiveID(userID);
        localStorage.saveSyncDate(updateDate);
    }

    /**
     * Reconciles in two steps. First, a difference in nickname, enabled, deleted or categories is
     * settled in the server's favour when the server's sync time is newer than the stored one.
     * Then the server needs writing if its token differs from the stored one, or if a stored user
     * ID differs from its userId.
     */
    private void syncWithPushResponseEntity(String username, PushResponseEntity pushTarget, PushCallBack pushCallBack) {
        Q2PushCategories updatedCategories = new Q2PushCategories(pushTarget.useForAlerts,
                pushTarget.useForSecAlerts, pushTarget.useForSAC);

        // if the device nickname, the enabled status, the delete status or the categories don't match
        boolean needsDeviceLocalUpdated = !pushTarget.nickName.equals(localStorage.getDeviceNickname()) ||
                pushTarget.enabled != (localStorage.getPushState() == PushState.ON)
                || pushTarget.deleted != (localStorage.getPushState() == PushState.DELETED)
                || !updatedCategories.equals(localStorage.getPushCategories());

        // Example: local state ON with sync time 1000, and the server reports enabled=false with
        // sync time 2000. Enabled mismatches and 2000 > 1000, so the device is turned off locally
        // with time 2000. Had the server time been 1000 or less, the flag would stay true and the
        // device's state would be sent to the server instead.
        if (needsDeviceLocalUpdated) {
            long serverTime = pushTarget.getServerSyncTimeAsDateTime();
            if (serverTime > localStorage.getSyncTime()) {
                // Server is newer - update device to match server
                updateDeviceToMatchServer(username, pushTarget, updatedCategories);
                needsDeviceLocalUpdated = false;
            }
        }

        // This is read after any local overwrite above, so it compares against the updated
        // storage. The user ID test is skipped while NO_USER_ID_SET is stored, as after
        // turnOffLocalPush; in the example above, only a token mismatch would then trigger a
        // server update.
        boolean needsServerUpdated = !pushTarget.gcmToken.equals(localStorage.getFcmPushToken()) ||
                (localStorage.getActiveUserID() != PushLocalStorage.NO_USER_ID_SET && (pushTarget.userId != localStorage.getActiveUserID()));

        // Only the case with nothing left to change finishes here. Every other combination goes
        // through updateServerToMatchDevice, which drives the server from local state.
        if (!needsServerUpdated && !needsDeviceLocalUpdated) {
            if (pushCallBack != null) {
                pushCallBack.onSuccess();
            }
        } else if (!needsServerUpdated && needsDeviceLocalUpdated) {
            // Device is newer - update server to match device
            updateServerToMatchDevice(username, pushCallBack);
        } else if (needsServerUpdated && !needsDeviceLocalUpdated) {
            updateServerToMatchDevice(username, pushCallBack);
        } else {
            updateServerToMatchDevice(username, pushCallBack);
        }
    }

    /**
     * Creates a target for the stored device ID and maps its replies onto WebCallback; a null
     * target or a device-not-found reply becomes onError with an empty message.
     */
    private void createNewDevicePushTarget(String newFcmToken, String nickname, String username, Q2PushCategories
            categories, WebCallback callback) {
        PushWebservice.PushTargetCallback pushTargetCallback = new PushWebservice.PushTargetCallback() {
            @Override
            public void onDeviceNotFound() {
                if (callback != null) {
                    callback.onError("");
                }
                LogHolder.e(TAG).log("Error creating push target on server, got device not found.");
            }

            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                if (pushTarget != null) {
                    if (callback != null) {
                        callback.completedSuccesfully(pushTarget);
                    }
                } else {
                    LogHolder.e(TAG).log("createNewDevicePushTarget returned OnSuccess with null pushTarget");
                    if (callback != null) {
                        callback.onError("");
                    }
                }
                // The UUX refresh runs for any onSuccess reply, null or not, but not for
                // device-not-found or failure.
                update2FADeviceInUUX();
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
                LogHolder.e(TAG).log("Failed to create new push target, got message: " + message);
            }
        };

        webservice.createPushTarget(localStorage.getPushDeviceID(), newFcmToken, nickname, categories,
                pushTargetCallback);
    }

    /**
     * Chooses undelete when lastRegistration is marked deleted and a plain update otherwise.
     * lastRegistration must be non-null, because its deleted flag and userId are read.
     */
    private void updatePush(String newFcmToken, String nickname, boolean newEnabled, Q2PushCategories categories,
                            PushResponseEntity lastRegistration, WebCallback callback) {
        PushWebservice.PushTargetCallback pushTargetCallback = new PushWebservice.PushTargetCallback() {
            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                if (pushTarget != null) {
                    // A reply whose token, nickname, enabled flag or user ID differs from the
                    // request is only logged; the caller still receives the server's target as a
                    // success.
                    if (!pushTarget.gcmToken.equals(newFcmToken) ||
                            !pushTarget.nickName.equals(nickname) || pushTarget.enabled != newEnabled ||
                            lastRegistration.userId != pushTarget.userId) {

                        LogHolder.e(TAG).log("Attempted to update push target with following values:" +
                                "\n\tfcmToken: " + newFcmToken + "\n\tnickname: " + nickname +
                                "\n\tenabled: " + newEnabled + "\n\t:userId:" + lastRegistration.userId +
                                "\n\nServer responded with different values:" +
                                "\n\tfcmToken" + pushTarget.gcmToken +
                                "\n\tnickname: " + pushTarget.nickName +
                                "\n\tenabled: " + pushTarget.enabled +
                                "\n\tuseForAlerts: " + pushTarget.useForAlerts +
                                "\n\tuseForSecAlerts: " + pushTarget.useForSecAlerts +
                                "\n\tuseForSac: " + pushTarget.useForSAC +
                                "\n\t:userId:" + pushTarget.userId
                        );
                    }

                    if (callback != null) {
                        callback.completedSuccesfully(pushTarget);
                    }
                } else {
                    LogHolder.e(TAG).log("updateDevicePushTarget returned onSuccess with null pushTarget");
                    if (callback != null) {
                        callback.onError("");
                    }
                }
                // Runs for both a valid and a null reply, but not for device-not-found or failure.
                update2FADeviceInUUX();
            }

            @Override
            public void onDeviceNotFound() {
                LogHolder.e(TAG).log("Device not found trying to update push target");
                if (callback != null) {
                    callback.onError("");
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        };
        if (lastRegistration.deleted) {
            webservice.undeletePushTarget(localStorage.getPushDeviceID(), newFcmToken, nickname, newEnabled, categories,
                    pushTargetCallback);
        } else {
            webservice.updatePushTarget(localStorage.getPushDeviceID(), newFcmToken, nickname, newEnabled, categories,
                    pushTargetCallback);
        }
    }

    /**
     * Internal result channel for updatePush and createNewDevicePushTarget. completedSuccesfully
     * only ever gets a non-null target, because both callers check for null first.
     */
    private interface WebCallback {
        void completedSuccesfully(PushResponseEntity pushTarget);

        void onError(String message);
    }

    /**
     * Runs the UUX controller's refreshMfaTargetsModel script after server-side push target writes
     * in deletePush, updatePush and createNewDevicePushTarget.
     */
    private void update2FADeviceInUUX(){
        sdkUtils.runJavascriptInUUX("uuxIntegrationController.refreshMfaTargetsModel();", null);
    }
}
