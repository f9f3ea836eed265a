package com.q2.app.core.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.BaseExtension;

/**
 * The page reports that it has signed the user in by itself (the web login page, when the app has
 * no native login). SDK modules are told, as the native login behaviours tell them, and the
 * failure side is ThrowEventExtension's "LoginFailed".
 */
public class AuthExtension extends BaseExtension {

    public AuthExtension(Context context, WebView webView) {
        super("auth", webView);
    }

    /**
     * Answers the page with an empty string right away and does not wait for the SDK modules. The
     * modules are told on the main looper.
     */
    @Override
    public void onMessage(int id, String message) {
        new Handler(Looper.getMainLooper()).post(() -> SdkModuleStore.INSTANCE.lifeCycleModuleOnUserAuthSuccess());
        postMessage(id, "");
    }
}
