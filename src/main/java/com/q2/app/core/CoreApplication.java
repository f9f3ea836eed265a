/*
 * Runs the app's start-up in onCreate and keeps static handles to the application, the resumed
 * activity and the APIGuard for code that has no Context. The steps run in this order: crash
 * reporting starts, the device id is set, the main service is built on the base URL from settings,
 * and Firebase is initialized before the modules named in settings are enabled. The activity field
 * is driven by the lifecycle callbacks registered at the start of onCreate.
 */
package com.q2.app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.google.firebase.FirebaseApp;
import com.q2.app.core.modules.MobModuleStore;
import com.q2.app.core.modules.sdk.Q2SdkUtilsFactory;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.SystemUtils;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.app.ws.ServiceBuilder;
import com.q2.pendo.PendoEntryPoint;
import com.q2.q2_ui_components.utils.DeviceID;
import com.q2.q2_ui_components.utils.FontManager;
import com.talradex.APIGuard;

/**
 * The application: loads the settings, builds the web-service client for their base URL, registers
 * the plug-in modules they name, opens the analytics session and keeps track of the activity in
 * front.
 */
public class CoreApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static CoreApplication application;
    /**
     * Null whenever no activity is between resume and pause.
     */
    private static Activity currentActivity;
    private static APIGuard apiGuard;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(this);
        Configuration configuration = Configuration.load(this);
        configuration.addPlugin(ServiceBuilder.getBugsnagOkHttpPlugin());
        Bugsnag.start(this, configuration);

        Settings settings = Settings.getInstance();
        apiGuard = new APIGuard();
        ServiceBuilder.setAndroidId(DeviceID.getDeviceID(this));
        ServiceBuilder.initMainService(settings.getBaseUrl(this), apiGuard);
        FontManager.init(getAssets());
        // Push needs Firebase; this returns the app its init provider made, or makes it here.
        FirebaseApp.initializeApp(this);
        MobModuleStore.getInstance().setEnabledModules(settings.getEnabledModules(this));
        SdkModuleStore.INSTANCE.init(settings.getSdkModuleConfigs(this), Q2SdkUtilsFactory.INSTANCE);
        PendoEntryPoint.initPendo(this);
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set application.
        return application.getApplicationContext();
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static APIGuard getApiGuard() {
        // Null until onCreate creates it.
        return apiGuard;
    }

    /**
     * The pre-logon call goes out through ServiceBuilder, whose APIGuard is set up in onCreate.
     */
    public static void callPrelogonUserOnceApiGuardIsInitialized(String username) {
        // Nothing here waits for the APIGuard. It simply forwards, so it relies on onCreate having
        // already run.
        SystemUtils.preLogonUser(username);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the field only when the paused activity is the current one. This keeps a late
        // pause of an older activity from wiping out a newer one that has already resumed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
