/*
 * Connects app lifecycle and login events to the Pendo analytics SDK. initPendo loads keys through
 * the Dagger component, sets up the SDK and opens an anonymous session. onUserAuthSuccess switches
 * that session to a per-user visitor, onLogout ends it, and logEvent forwards events through
 * Pendo.track. The remaining lifecycle callbacks do nothing, and willHandleNewIntent returns false
 * for every intent.
 */
package com.q2.pendo;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.q2.module_interfaces.EventLogger;
import com.q2.pendo.dagger.DaggerPendoEntryPointComponent;
import com.q2.pendo.dagger.PendoSettingsDataModule;
import com.q2.sdk_interfaces.LifecycleModule;
import com.q2.sdk_interfaces.SdkUtils;

import java.util.Map;

import sdk.pendo.io.Pendo;
import sdk.pendo.io.PendoPhasesCallbackInterface;

/**
 * Entry point class for Pendo events
 */
public class PendoEntryPoint implements LifecycleModule, EventLogger {
    private static final String TAG = "PendoEntryPoint";

    private SdkUtils sdkUtils;

    public PendoEntryPoint(SdkUtils sdkUtils){
        this.sdkUtils = sdkUtils;
    }

    /**
     * The settings are read before the try block, so only failures in setup and session start are
     * caught and logged. The phase callbacks passed to setup only log.
     */
    public static void initPendo(Application instance){
        // grab Pendo keys from the pendo-settings.json settings
        PendoSettingsData pendoSettingsData = DaggerPendoEntryPointComponent.builder().pendoSettingsDataModule
                (new PendoSettingsDataModule(instance.getApplicationContext())).build().pendoSettingsData();
        String fiNumber = pendoSettingsData.getFiNumber();
        String apiKey = pendoSettingsData.getApiKey();

        // initialize Pendo SDK, and start an anonymous session
        try {
            Pendo.setup(instance, apiKey, null,new PendoPhasesCallbackInterface() {
                @Override
                public void onInitStarted() {
                    Log.d(TAG, "onInitStarted");
                }

                @Override
                public void onInitComplete() {
                    Log.d(TAG, "onInitComplete");
                }

                @Override
                public void onInitFailed() {
                    Log.d(TAG, "onInitFailed");
                }
            });

            Log.d(TAG, "Starting anonymous Pendo session with FI#:" + fiNumber);
            // The session starts under the fixed visitor ANONYMOUS with fiNumber as the account,
            // until onUserAuthSuccess switches it.
            Pendo.startSession("ANONYMOUS", fiNumber, null, null);

        } catch (Exception e) {
            Log.d(TAG, "Exception initializing Pendo: " + e.getMessage());
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> props) {
        Pendo.track(eventName, props);
    }

    @Override
    public void onCreate(){

    }

    @Override
    public void onStart(){

    }

    @Override
    public void onStop(){

    }

    @Override
    public void onResume(){

    }

    @Override
    public void onPause(){

    }

    @Override
    public void onDestroy(){
    }

    @Override
    public void onLandingPageReached() {
    }

    @Override
    public void onUUXLoaded() {

    }

    @Override
    public boolean willHandleNewIntent(Intent newIntent) {
        return false;
    }

    @Override
    public void onUserAuthSuccess() {
        // Uses the shared PendoSettingsData instance, so its settings must already be loaded,
        // otherwise getFiNumber has no JSON to read.
        String fiNumber = PendoSettingsData.getInstance().getFiNumber();
        if (null != sdkUtils) {
            // For fiNumber 123 and user id 45, the visitor id is ID123-45. When sdkUtils is null,
            // as after the no-argument constructor, no switch happens.
            String userID = "ID" + fiNumber + "-" + sdkUtils.getCurrentUserId();

            // switch anonymous session to user one
            Log.d(TAG, "Starting Pendo session with userID:" + userID + " and FI#:" + fiNumber);
            Pendo.switchVisitor(userID, fiNumber, null, null);
        }
    }

    @Override
    public void onUserAuthFailed(String message) {

    }

    @Override
    public void onLogout() {
        // destroy Pendo session
        Log.d(TAG, "Ending Pendo session.");
        // Ends whichever session is active, anonymous or per-user.
        Pendo.endSession();
    }

    public PendoEntryPoint() {
    }
}
