/*
 * A stand-in for the facade of the payments SDK (com.fis.digitalpayments.sdk), which no registry
 * serves. It does what the host needs of it: sets up webbridge.DeviceBridge on the host's WebView
 * and takes it down again.
 */
package com.fis.digitalpayments.sdk;

import android.app.Activity;
import android.webkit.WebView;

import events.DefaultEventListener;
import events.EventListener;
import webbridge.BridgeErrorCode;
import webbridge.DeviceBridge;

public class SdkManager {
    private final WebView webView;

    private SdkManager(WebView webView) {
        this.webView = webView;
    }

    /**
     * Adds a DeviceBridge for the allowed hosts to webView as the JavaScript object
     * DeviceBridge.name. Bridge events go to eventListener (or a logging one); a NAVIGATE_BACK
     * event also closes the activity.
     */
    public static SdkManager init(final Activity activity, WebView webView, String[] allowedHosts,
                                  EventListener eventListener, boolean enableDisclosure) {
        final EventListener listener = eventListener != null ? eventListener : new DefaultEventListener();
        DeviceBridge bridge = new DeviceBridge(activity, webView, allowedHosts, event -> {
            listener.onEventReceived(event);
            if (BridgeErrorCode.NAVIGATE_BACK.toString().equals(event.getMessage())) {
                activity.finish();
            }
        }, enableDisclosure);
        webView.addJavascriptInterface(bridge, DeviceBridge.name);
        return new SdkManager(webView);
    }

    /**
     * Removes the bridge from the WebView.
     */
    public void release() {
        webView.removeJavascriptInterface(DeviceBridge.name);
    }
}
