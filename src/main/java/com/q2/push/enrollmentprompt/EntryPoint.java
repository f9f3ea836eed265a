package com.q2.push.enrollmentprompt;

import android.app.Activity;
import android.content.Intent;

import com.q2.sdk_interfaces.SdkUtils;
import com.q2.sdk_interfaces.UIModule;

import org.json.JSONObject;

/**
 * Provides entry point to enrollment activity from main module
 */
public class EntryPoint implements UIModule {

    private final SdkUtils sdkUtils;

    public EntryPoint(SdkUtils sdkUtils) {
        this.sdkUtils = sdkUtils;
    }

    @Override
    public void start(Activity activity, JSONObject data, int backgroundType) {
        // Without an activity there is nothing to build the intent from or launch it with.
        if(activity != null){
            Intent intent = PushEnrollmentActivity.createIntent(activity, sdkUtils);
            // Request code 0 is fixed; the caller's result handler cannot tell this screen's
            // result apart by request code alone.
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void stop() {

    }
}
