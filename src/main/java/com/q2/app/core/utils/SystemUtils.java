/*
 * Static helpers shared by screens: server-driven checks, colour and size conversion, and push
 * setup. checkForSystemMaintenance asks the web page for its maintenance flag through an
 * ObserverBus event. checkForSystemNotification, getQ2ConfigObject and preLogonUser issue
 * asynchronous Retrofit calls and react in their callbacks. Those calls need the main service or
 * the base URL from Settings, so settings must be loadable and, for the main service, already
 * initialised. updatePushCapabilitiesAndInitializePush stores a flag in Settings and then either
 * initialises push or opens the enrollment module.
 */
package com.q2.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.JsonObject;
import com.q2.app.core.CoreApplication;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.ModuleTypes;
import com.q2.app.core.ui.LoginFragment;
import com.q2.app.core.ui.login.LoginBackgroundImageManager;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.app.core.views.QuickTip;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;
import com.q2.module_interfaces.PushManager;
import com.q2.sdk_interfaces.Q2ConfigResponseCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import logging.LogHolder;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /**
     * Runs a script in the web view via an event and handles its string result in the lambda.
     * Stripping every double quote leaves unquoted keys, which Android's org.json tokenizer still
     * reads. A missing or non-boolean SYSTEM_MAINTENANCE entry lands in the catch, leaving only a
     * breadcrumb, and no dialog call is made.
     */
    public static void checkForSystemMaintenance (final LoginFragment loginFragment) {
        final String javascript = "(function(){ return window.Q2_CONFIG[\"maintenance\"] })()";

        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(javascript, s -> {
            String q2Config = s.replace("\"", "");
            JSONObject responseObject;
            try {
                responseObject = new JSONObject(q2Config);
                loginFragment.showDialog(responseObject.getBoolean("SYSTEM_MAINTENANCE"));
            } catch (JSONException e) {
                Bugsnag.leaveBreadcrumb("Exception getting maintenance from Q2_CONFIG", new HashMap<String, Object>(){{
                    put("message", e.getMessage());
                }}, BreadcrumbType.ERROR);
            }
        }));
    }

    /**
     * Fetches the notification message through the main service and shows it as a quick tip;
     * network failures only leave a breadcrumb.
     */
    public static void checkForSystemNotification(Activity activity) {
        Retrofit retrofit = ServiceBuilder.getMainService();
        ServiceCalls serviceCalls = retrofit.create(ServiceCalls.class);
        final Call<ResponseBody> systemNotifications = serviceCalls.getSystemNotifications();
        systemNotifications.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, final Throwable t) {
                Bugsnag.leaveBreadcrumb("Failure getting system notification messages", new HashMap<String, Object>(){{
                    put("message", t.getMessage());
                }}, BreadcrumbType.ERROR);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                JSONObject jsonObject = new JSONObject();


                try {
                    // Non-2xx responses are read from the error body so that 409 and 410 payloads
                    // can still supply a message below.
                    InputStream is = (response.isSuccessful() ? response.body() : response.errorBody()).byteStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String myResponse = "";
                    StringBuilder builder = new StringBuilder();
                    String aux = "";

                    // readLine drops line terminators, so the lines are concatenated with no
                    // separators before parsing.
                    while ((aux = br.readLine()) != null) {
                        builder.append(aux);
                    }
                    myResponse = builder.toString();
                    jsonObject = new JSONObject(myResponse);
                } catch (Exception el) {
                    // On a read or parse failure jsonObject stays empty, so the data lookup below
                    // throws JSONException and is reported too.
                    Log.d(TAG, "Exception handling onResponse callback for call: " + call.toString()
                            + "\n\tResponse: " + response.raw() + "\n\tException: " + el.getMessage());
                    Bugsnag.notify(el);
                }

                // Only success, 409 and 410 responses are examined for a message; other error
                // codes are ignored after reading.
                if (response.isSuccessful() || (response.code() == 409 || response.code() == 410)) {

                    try {
                        String notificationMessage = jsonObject.getJSONObject("data").getString("systemNotification");
                        // Skips null, the literal text "null" (what getString gives for a JSON
                        // null), and the empty string.
                        if(!(notificationMessage != null && !notificationMessage.equals("null") && notificationMessage.length() >= 1)){
                            return;
                        }
                        // Any notification already on screen is dismissed before the new one is
                        // shown.
                        QuickTip.getInstance().dismissSystemNotification();
                        // The pattern matches only the CRLF pair, e.g. "Line1\r\nLine2" becomes
                        // "Line1Line2"; lone CR or LF characters stay.
                        QuickTip.getInstance().showAppRate(activity, notificationMessage.replaceAll("\\r\\n",""));
                    } catch (JSONException e) {
                        Log.d(TAG, "Exception getting setting for data:systemNotification: " + e.getMessage());
                        Bugsnag.notify(e);
                    }

                }

            }
        });
    }

    /**
     * Multiplies by the system display density and truncates, e.g. 10 dp at density 2.625 is
     * 26.25, giving 26 px.
     */
    public static int dpToPx(int dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Any parse failure, including null or an unknown colour name, is reported and replaced by
     * opaque white.
     */
    public static int getColorFromColorString(String colorString) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            Log.d(TAG, "Exception trying to getColorFromColorString with String: " + colorString + "\n\t:Exception: " + e.getMessage());
            Bugsnag.notify(e);
            return Color.parseColor("#FFFFFF");
        }
    }

    public static ColorDrawable getDrawableFromColorString(String colorString) {
        try {
            return new ColorDrawable(Color.parseColor(colorString));
        } catch (Exception e) {
            Log.d(TAG, "Exception trying to getDrawableFromColorString with String: " + colorString + "\n\t:Exception: " + e.getMessage());
            Bugsnag.notify(e);
            return new ColorDrawable(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * The border colour goes through getColorFromColorString, so a bad border falls back to white
     * by itself; only a bad fill colour reaches the catch, which returns a white fill with no
     * stroke.
     */
    public static GradientDrawable getDrawableWithBorderFromColorString(String colorString, String borderString, int borderPx) {
        try {
            GradientDrawable materialDrawable = new GradientDrawable();
            materialDrawable.setColor(Color.parseColor(colorString));
            materialDrawable.setStroke(borderPx, getColorFromColorString(borderString));
            return materialDrawable;
        } catch (Exception e) {
            Log.d(TAG, "Exception trying to getDrawableWithBorderFromColorString with Color: " + colorString + " and border: " + borderString + " and width: " + Integer.toString(borderPx) + "\n\t:Exception: " + e.getMessage());
            Bugsnag.notify(e);
            GradientDrawable materialDrawable = new GradientDrawable();
            materialDrawable.setColor(Color.parseColor("#FFFFFF"));
            return materialDrawable;
        }
    }

    /**
     * The base URL lookup runs synchronously, so a missing setting throws SettingNotFoundException
     * before any request is made. When the response is unsuccessful or has no body, the error body
     * is parsed instead and still delivered through onReceivingQ2ConfigObject; only a missing
     * error body, a network failure or a read or parse error reach onFailure.
     */
    public static void getQ2ConfigObject(Q2ConfigResponseCallback callback) {
        final String baseUrl = Settings.getInstance().getBaseUrl(CoreApplication.getAppContext());
        final ServiceCalls service = ServiceBuilder.getGenericService(baseUrl).create(ServiceCalls.class);

        service.getQ2Configurations()
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure(t);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody jsonResult;
                        if (response.isSuccessful() && response.body() != null) {
                            jsonResult = response.body();
                        } else {
                            if (response.errorBody() == null) {
                                callback.onFailure(new Exception("Empty response"));
                                return;
                            }
                            jsonResult = response.errorBody();
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            InputStream is = jsonResult.byteStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            String myResponse = "";
                            StringBuilder builder = new StringBuilder();
                            String aux = "";

                            while ((aux = br.readLine()) != null) {
                                builder.append(aux);
                            }
                            myResponse = builder.toString();
                            jsonObject = new JSONObject(myResponse);
                            callback.onReceivingQ2ConfigObject(jsonObject);
                        } catch (Exception el){
                            callback.onFailure(el);
                        }
                    }
                });
    }

    /**
     * Posts a JSON body with the given userId through the main service; both callbacks are empty,
     * so the outcome is not observed.
     */
    public static void preLogonUser(String username) {
        Retrofit retrofit = ServiceBuilder.getMainService();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", username);

        ServiceCalls serviceCalls = retrofit.create(ServiceCalls.class);
        Call<?> request = serviceCalls.postPreLogonUser(jsonObject);
        request.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {}

            @Override
            public void onResponse(Call call, Response response) {}
        });

    }

    /**
     * Divides by the display density and truncates, e.g. 42 px at density 2.625 gives 16 dp.
     */
    public static int pxToDp(int px) {
        return (int)(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Starts the pushEnrollment UI module on the UI thread; if the module class cannot be found,
     * the exception is logged and nothing starts.
     */
    private static void startPushEnrollment(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkModuleStore.INSTANCE.getUIModule("pushEnrollment").start(activity, null, 0);
                } catch (ClassNotFoundException e) {
                    LogHolder.d(e, "Unable to start push enrolment module");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Only a successful config response matters here: its filemap object is handed to
     * LoginBackgroundImageManager, and failures, error content or a missing filemap are ignored.
     */
    public static void updateFileMapFromQ2Config(final Context context){
        Q2ConfigResponseCallback callback = new Q2ConfigResponseCallback() {
            @Override
            public void onFailure(Throwable e) {}

            @Override
            public void onReceivingErrorContent(String errorContent) {}

            @Override
            public void onReceivingQ2ConfigObject(JSONObject q2ConfigObject) {
                if (q2ConfigObject != null) {
                    try {
                        JSONObject configFileMap = q2ConfigObject.getJSONObject("filemap");
                        LoginBackgroundImageManager.getInstance(context).storeFilemap(configFileMap);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };

        getQ2ConfigObject(callback);
    }

    /**
     * The allowPushAccessCodeTargets flag defaults to false when userSettings is null or the key
     * is missing or not a boolean, and the value is written into the in-memory Settings. Push is
     * initialised for the stored username only if the push manager reports earlier initialisation;
     * otherwise the enrollment module is started.
     */
    public static void updatePushCapabilitiesAndInitializePush(Activity activity, JSONObject userSettings) {
        boolean allowSacViaPush = false;
        if (userSettings != null) {
            try {
                allowSacViaPush = userSettings.getBoolean("allowPushAccessCodeTargets");
            } catch (JSONException e) {
                // Default will stay
            }
        }
        Settings.getInstance().setAllowSacViaPush(allowSacViaPush, activity.getApplicationContext());
        PushManager manager = MobModuleStore.getInstance().getModuleByType(PushManager.class, ModuleTypes.PUSH);

        // Initialize push directly once it has been set up, otherwise start enrollment
        if (manager.pushHasBeenInitialized()) {
            manager.initializePush(UserCredentialsHolder.getInstance().getUsername());
        } else {
            SystemUtils.startPushEnrollment(activity);
        }
    }
}
