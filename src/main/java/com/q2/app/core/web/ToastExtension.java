/*
 * Shows the text of each "alert" message through Alerts.alert on the main looper. It replies empty
 * to the caller at once, without waiting for the alert to appear.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.q2.app.core.utils.Alerts;
import com.q2.module_interfaces.BaseExtension;

public class ToastExtension extends BaseExtension {

    private static String name = "alert";
    /**
     * Context handed to Alerts.alert when the posted runnable runs.
     */
    private Context mContext;

    public ToastExtension(Context context, WebView webView) {
        super(name, webView);
        this.mContext = context;
    }

    @Override
    public void onMessage(int id, final String value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Alerts.alert(mContext, value);
            }
        });

        postMessage(id, "");
    }

}
