/*
 * Acts as a WebView JavaScript bridge, registered under "pushV2", that carries push-enrollment
 * requests from web content to the PushManager module and posts the results back. onMessage parses
 * each message, remembers its callback id and dispatches on the action "enroll", "unenroll" or
 * "getEnrollment". PushManager later reports back through onPushInit or onPushUnenrolled on this
 * same object. Those callbacks post a fresh snapshot from getEnrollmentData plus a status to the
 * remembered id, so a message must arrive first. showPushEnrollmentScreen and updatePushTarget are
 * called by JavaScript directly and never post a reply.
 */
package com.q2.app.core.web.push_notification.v2;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.q2.app.core.models.PushExtensionItem;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.app.core.web.push_notification.PushNotificationExtension;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.PushManager;

import reporting.ErrorReporter;

import java.util.HashMap;

import logging.LogHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationExtensionV2 extends PushNotificationExtension implements PushManager.PushInitListener, PushManager.PushUnenrollListener {

    /**
     * Static because it is passed to the base-class constructor in the super call, before instance
     * fields exist.
     */
    private static String name = "pushV2";
    /**
     * Used to parse the raw JSON string received from a JavaScript message call into an object to
     * find the args
     */
    private Gson gson = new Gson();

    /**
     * Holds the last callback that was used for the enroll() API call
     */
    private int enrollCallbackId = 0;

    /**
     * Reference to the context for the webView
     */
    private Context context;

    public PushNotificationExtensionV2(Context context, WebView webView) {
        super(name, webView);
        this.context = context;
    }

    /**
     * Get the data that is needed for push notification enrolling / existing enrollment data
     *
     * @return JsonObject wrapping the existing enrollment data under "data"
     */
    private JsonObject getEnrollmentData() {
        // These defaults are sent when no push module is registered, so the payload always carries
        // all seven keys.
        String fcmToken = "";
        String deviceNickname = "";
        String deviceString = "";
        boolean acctAlertsEnabled = false;
        boolean secAlertsEnabled = false;
        boolean sacAlertsEnabled = false;
        boolean pushEnabled = false;

        PushManager pushManager = MobModuleStore.getInstance().getModuleByType(PushManager.class, ModuleTypes.PUSH);
        if( pushManager != null )
        {
            fcmToken = pushManager.getFCMToken();
            deviceNickname = pushManager.getDeviceNickname();
            deviceString = pushManager.getPushDeviceID();
            acctAlertsEnabled = pushManager.getPushEnabledForAccountAlerts();
            secAlertsEnabled = pushManager.getPushEnabledForSecAlerts();
            sacAlertsEnabled = pushManager.getPushEnabledForSAC();
            pushEnabled = pushManager.pushIsEnabled();
        }

        // The keys come from base-class getters, and updatePushTarget reads the same keys back, so
        // JavaScript can return this payload unchanged as an update.
        JsonObject dataMap = new JsonObject();
        dataMap.addProperty(getCALLBACK_PARAM_FCM_TOKEN(), fcmToken);
        dataMap.addProperty(getCALLBACK_PARAM_NICKNAME(), deviceNickname);
        dataMap.addProperty(getCALLBACK_PARAM_DEVICE_STRING(), deviceString);
        dataMap.addProperty(getCALLBACK_PARAM_ACCOUNT_ALERTS_ENABLED(), acctAlertsEnabled);
        dataMap.addProperty(getCALLBACK_PARAM_SEC_ALERTS_ENABLED(), secAlertsEnabled);
        dataMap.addProperty(getCALLBACK_PARAM_SAC_ALERTS_ENABLED(), sacAlertsEnabled);
        dataMap.addProperty(getCALLBACK_PARAM_PUSH_ENABLED_ON_DEVICE(), pushEnabled);

        JsonObject returnData = new JsonObject();
        // Everything sits under "data"; the init and unenroll callbacks add status and message
        // keys next to it at the top level.
        returnData.add("data", dataMap);
        return returnData;
    }

    @Override
    public void onMessage(int callbackId, String message) {
        this.enrollCallbackId = callbackId;

        PushExtensionItem requestData = null;
        JSONObject data = null;

        if (message != null) {
            try {
                // Parsing has two steps: Gson reads the envelope, then its data part is turned
                // into a JSONObject. If only the second step fails, requestData stays set and data
                // stays null, so an enroll request falls through to the defaults below.
                requestData = gson.fromJson(message, PushExtensionItem.class);
                if (requestData != null && requestData.getData() != null) {
                    data = new JSONObject(requestData.getData());
                }
            } catch (JsonSyntaxException | JSONException exp) {
                LogHolder.log("Exception parsing string into PushExtensionItem with String: " + message + " \nGetting exception: " + exp.getMessage());
                Bugsnag.leaveBreadcrumb("Exception parsing string into PushExtensionItem", new HashMap<String, Object>() {{
                    put("message", exp.getMessage());
                    put("string", message);
                }}, BreadcrumbType.ERROR);
            }
        }

        //If there was an error parsing the str to the built in object, stop here.
        if (requestData == null) {
            // Reached when message is null or the envelope could not be parsed; no reply is
            // posted, yet the callback id was already stored above.
            return;
        }

        // Actions are matched case-insensitively, so "Enroll" also works; an unknown action does
        // nothing and never gets a reply.
        if (requestData.getAction().equalsIgnoreCase("enroll")) {
            PushManager pushManager = MobModuleStore.getInstance().getModuleByType(PushManager.class, ModuleTypes.PUSH);
            UserCredentialsHolder credentialsHolder = UserCredentialsHolder.getInstance();
            try {
                // Missing data is sent down the same path as malformed JSON, so it enrolls with
                // the default settings.
                if (data == null) {
                    throw new JSONException("No data in enroll message");
                }
                // If any one of these four keys is missing or has the wrong type, control jumps to
                // the catch and discards the valid fields too.
                String nickname = data.getString("nickname");
                Boolean useForAccounts = data.getBoolean("useForAccountAlerts");
                Boolean useForSecurity = data.getBoolean("useForSecurityAlerts");
                Boolean useForSAC = data.getBoolean("useForSacAlerts");
                // The result arrives later through onPushInit, because this object is passed as
                // the listener.
                pushManager.enroll(credentialsHolder.getUsername(), nickname, useForAccounts, useForSecurity, useForSAC, this);
            } catch (JSONException ex) {
                // Default enrollment: no nickname, account and security alerts on, SAC alerts off.
                String nickname = null;
                Boolean useForAccounts = true;
                Boolean useForSecurity = true;
                Boolean useForSAC = false;
                pushManager.enroll(credentialsHolder.getUsername(), nickname, useForAccounts, useForSecurity, useForSAC, this);
            }

        } else if (requestData.getAction().equalsIgnoreCase("unenroll")) {
            PushManager pushManager = MobModuleStore.getInstance().getModuleByType(PushManager.class, ModuleTypes.PUSH);
            // The outcome arrives through onPushUnenrolled.
            pushManager.unenroll(this);
        } else if (requestData.getAction().equalsIgnoreCase("getEnrollment")) {
            JsonObject enrollmentData = getEnrollmentData();
            // Answered at once with the enrollment data only; unlike the async replies, it has no
            // status or message keys.
            postMessage(enrollCallbackId, enrollmentData.toString());
        }
    }

    @Override
    public void onPushInit(int nStatus, String errBody, String registrationStatus, final String fcmToken, final String statusMessage) {
        if (enrollCallbackId > 0) {
            // The data is read again after the enrollment attempt, so the reply shows the state
            // PushManager now holds, with nStatus and statusMessage passed through unchanged.
            JsonObject enrollmentData = getEnrollmentData();
            enrollmentData.addProperty(getCALLBACK_PARAM_STATUS(), nStatus);
            enrollmentData.addProperty(getCALLBACK_PARAM_MESSAGE(), statusMessage);

            postMessage(enrollCallbackId, enrollmentData.toString());
        }
    }

    @Override
    public void onPushUnenrolled(boolean success, String errorMessage) {
        if (enrollCallbackId > 0) {
            JsonObject enrollmentData = getEnrollmentData();
            if (success) {
                // Success is reported as status 0 with an empty message, and failure as status 1
                // with the error text.
                enrollmentData.addProperty(getCALLBACK_PARAM_STATUS(), 0);
                enrollmentData.addProperty(getCALLBACK_PARAM_MESSAGE(), "");
            } else {
                enrollmentData.addProperty(getCALLBACK_PARAM_STATUS(), 1);
                enrollmentData.addProperty(getCALLBACK_PARAM_MESSAGE(), errorMessage);
            }
            postMessage(enrollCallbackId, enrollmentData.toString());
        }
    }

    @JavascriptInterface
    public void showPushEnrollmentScreen() {
        try {
            // Starts the UI module registered as "pushEnrollment" on the main activity, with no
            // vendor data and request code 0.
            SdkModuleStore.INSTANCE.getUIModule("pushEnrollment").start(MainActivity.getInstance(), null, 0);
        } catch (ClassNotFoundException | ClassCastException e) {
            // A missing or wrong module is reported and logged here, so nothing is thrown back
            // into JavaScript.
            new ErrorReporter("No Push Enrollment module installed").report();
            LogHolder.logException(e, "Unable to instantiate UI Module: pushNotification");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updatePushTarget(String deviceData) {
        PushManager pushManager = MobModuleStore.getInstance().getModuleByType(PushManager.class, ModuleTypes.PUSH);

        try {
            // Expects the getEnrollmentData shape, {"data": {...}}, with the same keys inside.
            JSONObject data = new JSONObject(deviceData);
            data = data.getJSONObject("data");

            String deviceID = data.getString(getCALLBACK_PARAM_DEVICE_STRING());
            // The settings are applied only when the device string matches this device's push id,
            // ignoring case; a payload for another device is silently ignored.
            if( pushManager.getPushDeviceID().equalsIgnoreCase(deviceID) ) {

                String nickname = data.getString(getCALLBACK_PARAM_NICKNAME());
                Boolean useForAccounts = data.getBoolean(getCALLBACK_PARAM_ACCOUNT_ALERTS_ENABLED());
                Boolean useForSecurity = data.getBoolean(getCALLBACK_PARAM_SEC_ALERTS_ENABLED());
                Boolean useForSAC = data.getBoolean(getCALLBACK_PARAM_SAC_ALERTS_ENABLED());

                pushManager.update(nickname, useForAccounts, useForSecurity, useForSAC);
            }

        } catch (JSONException e) {
            //Don't worry about the error. just try to sync the enrollment for the current user.
            UserCredentialsHolder credentialsHolder = UserCredentialsHolder.getInstance();
            // Any parse failure, including a missing key, falls back to syncing push enrollment
            // for the current username.
            pushManager.syncPush(credentialsHolder.getUsername());
        }
    }
}
