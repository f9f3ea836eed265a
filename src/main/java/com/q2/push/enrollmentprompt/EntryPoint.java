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
        Intent intent = PushEnrollmentActivity.createIntent(activity, sdkUtils);
        // The intent is built before the null check, so createIntent receives the activity as
        // given; only the launch is skipped when there is no activity.
        if(activity != null){
            // Request code 0 is fixed; the caller's result handler cannot tell this screen's
            // result apart by request code alone.
            activity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void stop() {

    }
}
