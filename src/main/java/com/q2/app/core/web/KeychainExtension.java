/*
 * Answers a web page's "keychain" messages by reading and writing stored credentials for two
 * services: "4dp", held in secure storage under a PIN, and "touch_id", held through the biometrics
 * helper. onMessage parses each message into an item and dispatches on its action (can, query,
 * exists, delete or update), replying through postMessage with the callback id. A touch_id update
 * logs the user in over the network, stores the credentials and asks the main activity for a
 * fingerprint prompt. The handlers for the biometric success and error events then finish that
 * request, using lastItem, lastMessageId and waitingForTouchAuthentication to carry the pending
 * state.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationErrorEvent;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.events.login.BiometricsLoginEvent;
import com.q2.app.core.models.AuthenticationItem;
import com.q2.app.core.models.KeychainItem;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.Storage;
import com.q2.app.core.utils.StorageKeys;
import com.q2.app.core.utils.login.BiometricsAuthentication;
import com.q2.app.core.utils.login.LoginHelper;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.module_interfaces.BaseExtension;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeychainExtension extends BaseExtension {
    private static final String TAG = "KeychainExtension";

    private SecureStorage mStorage;
    private Context mContext;
    private static String name = "keychain";
    private Gson gson = new Gson();
    /**
     * True only while a touch_id enrollment is pending. Biometric events outside that flow
     * therefore post no reply.
     */
    private Boolean waitingForTouchAuthentication = false;
    /**
     * lastItem and lastMessageId are the most recent parsed message and its callback id. The event
     * handlers and the network callbacks reply to lastMessageId, and the event handlers reset
     * both.
     */
    private KeychainItem lastItem = new KeychainItem();
    private int lastMessageId = 0;

    public KeychainExtension(Context context, WebView mWebView) {
        super(name, mWebView);
        mContext = context;
        mStorage = new SecureStorage(mContext);
        // Registration lets the @Subscribe handlers below receive biometric events.
        ObserverBus.getInstance().registerToDefault(this);
    }

    /**
     * Returns 1 or 0. For 4dp it reports whether secure storage has the entry, and for touch_id
     * whether the biometrics helper reports any stored user info. Any other service gives 0.
     */
    private int exists(String service) {
        if (service.equalsIgnoreCase("4dp")) {
            return mStorage.exists(service) ? 1 : 0;
        } else if (service.equalsIgnoreCase("touch_id")) {
            BiometricsAuthentication touchAuth = new BiometricsAuthentication(mContext);
            return touchAuth.getTouchUserInfo().size() > 0 ? 1 : 0;
        }
        return 0;
    }

    /**
     * For touch_id, two fixed secure-storage keys are removed instead of a key named after the
     * service. Any other service removes its own entry. Returns 1 on success and 0 if storage
     * throws.
     */
    private int delete(String service) {
        try {
            if (service.equalsIgnoreCase("touch_id")) {
                mStorage.delete("pewpewboopbeep");
                mStorage.delete("bopbeepboop");
            }else {
                mStorage.delete(service);
            }
            return 1;
        } catch (Exception e) {
            Log.d(TAG, "Exception removing service: " + service + " \nGetting exception: " + e.getMessage());
            Bugsnag.notify(e);
            return 0;
        }
    }

    /**
     * For 4dp the stored value is fetched with the PIN. For touch_id a JSON object with userid and
     * password is built from the first two entries of the stored user info. Returns an empty
     * string for any other service, when no touch user is stored, or when building the JSON
     * throws.
     */
    private String query(String service, String pin) {
        if (service.equalsIgnoreCase("4dp")) {
            return mStorage.get(service, pin);
        } else if (service.equalsIgnoreCase("touch_id")) {
            BiometricsAuthentication touchAuth = new BiometricsAuthentication(mContext);
            if (touchAuth.getTouchUserInfo().size() > 0) {
                try {
                    JsonObject json = new JsonObject();
                    json.addProperty("userid", touchAuth.getTouchUserInfo().get(0).toString());
                    json.addProperty("password", touchAuth.getTouchUserInfo().get(1).toString());
                    return json.toString();
                } catch (Exception e) {
                    Log.d(TAG, "Exception adding userid and password to JSON object: " + e.getMessage());
                    Bugsnag.notify(e);
                }
            }
        }
        return "";
    }

    /**
     * Returns 1 on success, including for an unknown service, which is left untouched, and 0 when
     * saving or parsing throws. An empty touch_id value parses to null and also returns 1 without
     * storing anything. Each successful save records in shared preferences which login option was
     * used last.
     */
    private int update(String service, String value) {
        if (service.equalsIgnoreCase("4dp")) {
            try {
                mStorage.save(service, value);
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(StorageKeys.LOGIN_LAST_USED, LoginHelper.LOGINOPTIONS.LOGIN_4DP.toString()).apply();
            } catch (Exception e) {
                Log.d(TAG, "Exception updating service: " + service + " \nGetting exception: " + e.getMessage());
                Bugsnag.notify(e);
                return 0;
            }
        } else if (service.equalsIgnoreCase("touch_id")) {
            try {
                AuthenticationItem item = null;
                try {
                    item = gson.fromJson(value, AuthenticationItem.class);
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, "Exception parsing string into AuthenticationItem \nGetting exception: " + e.getMessage());
                    Bugsnag.notify(e);
                    return 0;
                }
                if (item != null) {
                    new BiometricsAuthentication(mContext).storeAuthenticatedTouchUser(item.userid, item.password);
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(StorageKeys.LOGIN_LAST_USED, LoginHelper.LOGINOPTIONS.LOGIN_TOUCH.toString()).apply();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception storing touch credentials: " + e.getMessage());
                Bugsnag.notify(e);
                return 0;
            }
        }
        return 1;
    }

    /**
     * Answers a can action with "1" or "0", depending on whether the device supports biometrics.
     */
    private String hasFingerPrintAuthentication() {
        BiometricsAuthentication biometricsAuth = new BiometricsAuthentication(mContext);
        return biometricsAuth.deviceSupportsBiometrics() ? "1" : "0";
    }

    @Override
    public void onMessage(final int callbackId, final String data) {
        KeychainItem item = null;
        try {
            // Malformed JSON is only logged, and the item stays null, so no reply is posted for
            // that callback.
            item = gson.fromJson(data, KeychainItem.class);
        }catch (JsonSyntaxException jse) {
            Log.d(TAG, "Exception parsing string into KeychainItem \nGetting exception: " + jse.getMessage());
            Bugsnag.leaveBreadcrumb("Exception parsing string into KeychainItem with String", new HashMap<String, Object>() {{
                put("message", jse.getMessage());
            }}, BreadcrumbType.ERROR);
        }
        if (item == null) {
            return;
        }
        lastItem = item;
        lastMessageId = callbackId;

        if (item.getAction().equals("can")) {
            postMessage(callbackId, hasFingerPrintAuthentication());
            return;
        } else if (item.getAction().equals("query")) {
            if (item.getService().equalsIgnoreCase("4dp")) {
                postMessage(callbackId, query(item.getService(), item.getPin()));
            }
            else {
                // For a touch_id query there are three cases. If nativeLogin is false and touch
                // login is enabled in storage, login is handed to native code through a
                // BiometricsLoginEvent. If nativeLogin is false otherwise, the stored credentials
                // are returned. If nativeLogin is true, only the fixed marker string is sent back.
                JSONObject settings = Settings.getInstance().getAllSettings(mContext);
                if(!settings.optBoolean("nativeLogin", false) && new Storage(mContext).isTouchIdLoginEnabledInSecureStorage()){
                    ObserverBus.getInstance().postToDefault(new BiometricsLoginEvent());
                    postMessage(callbackId,"now handled by native code");
                }
                else if(!settings.optBoolean("nativeLogin", false)){
                    postMessage(callbackId,query (item.getService(), item.getPin()));
                }
                else{
                    postMessage(callbackId,"now handled by native code");
                }
            }
            return;
        }
        else if (item.getAction().equals("exists")) {
            postMessage(callbackId, String.valueOf(exists(item.getService())));
            return;
        }
        else if (item.getAction().equals("delete")) {
            postMessage(callbackId, String.valueOf(delete(item.getService())));
        }
        // If the value does not parse, or lacks userid or password, nothing is stored but the same
        // add->SUCCESS reply is still sent.
        if (item.getAction().equals("update")) {
            AuthenticationItem data2 = null;
            try {
                data2 = gson.fromJson(item.getValue(), AuthenticationItem.class);
            } catch (JsonSyntaxException e) {
                Log.d(TAG, "Exception parsing string into AuthenticationItem \nGetting exception: " + e.getMessage());
                Bugsnag.notify(e);
            }
            if (data2 != null && data2.password != null && data2.userid != null) {
                // For 4dp, the credentials and the message's PIN are wrapped in one JSON string
                // and saved whole. The success reply is sent whatever update returns.
                if (item.getService().equalsIgnoreCase("4dp")) {
                    JsonObject json = new JsonObject();
                    json.addProperty("pewpewboopbeep", data2.userid);
                    json.addProperty("bopbeepboop", data2.password);
                    json.addProperty("com.q2.app.core.utils.login.pin", item.getPin());
                    update(item.getService(), json.toString());
                    postMessage(lastMessageId, "{\"status\" : 0,\"message\" : \"add->SUCCESS\"}");
                }
                else {
                    // For touch_id no reply is sent yet. If biometrics are supported, the pending
                    // flag is set and the network login starts, and the reply comes later from a
                    // network callback or a biometric event handler.
                    try {
                        BiometricsAuthentication touchAuth = new BiometricsAuthentication(mContext);
                        if (touchAuth.deviceSupportsBiometrics()) {
                            waitingForTouchAuthentication = true;
                            loginUserForWebEnrollment(data2.userid, data2.password, touchAuth);
                        }
                    }catch (Exception e) {
                        waitingForTouchAuthentication = false;
                        postMessage(callbackId, "");
                        Log.d(TAG, "Exception attempting to show finger authentication for web enrollment: " + e.getMessage());
                        Bugsnag.notify(e);
                    }
                }
            }
            else {
                postMessage(lastMessageId, "{\"status\" : 0,\"message\" : \"add->SUCCESS\"}");
            }
        }
        else {
            postMessage(callbackId, "");
        }
    }

    /**
     * Cleanup happens only for a pending enrollment: the service's stored credentials are deleted
     * and an empty reply is posted. The state is reset on every error event, whether or not one
     * was pending.
     */
    @Subscribe
    public void onTouchAuthenticationFailure(BiometricsAuthenticationErrorEvent event) {
        if (lastItem != null && waitingForTouchAuthentication) {
            delete(lastItem.getService());
            postMessage(lastMessageId, "");
        }
        lastItem = null;
        lastMessageId = 0;
        waitingForTouchAuthentication = false;
    }

    /**
     * Only events marked as solo authorization are handled, and others leave the pending state as
     * it is. On success the last item's value is saved through update and the success reply is
     * posted.
     */
    @Subscribe
    public void onTouchAuthenticationSuccess(BiometricsAuthenticationSuccessEvent event) {
        if (event.isSoloAuthorization()) {
            if (lastItem != null && waitingForTouchAuthentication) {
                update(lastItem.getService(), lastItem.getValue());
                postMessage(lastMessageId, "{\"status\" : 0,\"message\" : \"add->SUCCESS\"}");
            }
            lastItem = null;
            lastMessageId = 0;
            waitingForTouchAuthentication = false;
        }
    }

    /**
     * Sends the credentials to the login service while a loading indicator is shown. Retrofit runs
     * the call asynchronously and invokes one of the callbacks below.
     */
    private  void loginUserForWebEnrollment(final String username, final String password, final BiometricsAuthentication touchAuth) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", username);
        data.addProperty("password", password);
        ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(true));

        ServiceCalls calls = ServiceBuilder.getMainService().create(ServiceCalls.class);
        Call<ResponseBody> caller = calls.loginUser(data);

        caller.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Bugsnag.leaveBreadcrumb("failed Logon at WebEnrollment", new HashMap<String, Object>(), BreadcrumbType.ERROR);
                ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
                waitingForTouchAuthentication = false;
                postMessage(lastMessageId, "");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
                // The credentials are stored for biometrics before the prompt is shown. The
                // pending flag stays set, so the success or error event handler finishes the
                // request.
                if (response.isSuccessful()) {
                    Bugsnag.leaveBreadcrumb("Successful loginUser for WebEnrollment", new HashMap<String, Object>(), BreadcrumbType.STATE);
                    touchAuth.storeAuthenticatedTouchUser(username, password); // store touch id credentials for authentication
                    MainActivity.getInstance().showFingerAuthenticationForWebEnrollment();
                }
                else {
                    // A non-success HTTP status ends the request the same way as a network
                    // failure.
                    Bugsnag.leaveBreadcrumb("Login unsuccessful for WebEnrollment", new HashMap<String, Object>(), BreadcrumbType.ERROR);
                    waitingForTouchAuthentication = false;
                    postMessage(lastMessageId, "");
                }
            }
        });
    }
}
