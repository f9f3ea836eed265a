/*
 * Handles "pdfopen" messages from the web view, whose text is a PDF URL. A URL starting with "./"
 * is rewritten against the targetURLBase setting. The result is posted as a DownloadEvent of type
 * application/pdf through the main looper, and an empty reply then goes back to the caller.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.utils.Settings;
import com.q2.module_interfaces.BaseExtension;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfDownloadExtension extends BaseExtension {

    private static final String TAG = "PdfDownloadExtension";
    private Context context;


    public PdfDownloadExtension(Context context, WebView webView) {
        super("pdfopen", webView);
        this.context = context;
    }

    @Override
    public void onMessage(int id, String url) {
        // Relative paths are resolved against the configured target URL base
        if (url.startsWith("./") && url.length() > 2) {
            JSONObject settings = Settings.getInstance().getAllSettings(this.context);
            // If targetURLBase is missing, the prefix stays empty, so "./docs/a.pdf" becomes
            // "/docs/a.pdf".
            String downloadPrefix = "";
            try {
                downloadPrefix = settings.getString("targetURLBase").trim();
            } catch (JSONException e) {
                Log.d(TAG, "Exception getting getLaunchIntentForPackage: " + e.getMessage());
                Log.d(TAG, "Exception parsing PDF URL path: " + e.getMessage());
                // The anonymous map below needs an effectively final copy, because url is
                // reassigned after this block.
                final String originalUrl = url;
                Bugsnag.leaveBreadcrumb("Exception parsing PDF URL path", new HashMap<String, Object>() {{
                    put("message", originalUrl);
                }}, BreadcrumbType.ERROR);
            }
            url = downloadPrefix + "/" + url.substring(2);
        }

        final String finalUrl = url;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ObserverBus.getInstance().postToDefault(new DownloadEvent(finalUrl, "application/pdf", null));
            }
        });

        // The reply is sent at once and does not wait for the posted download event to run.
        postMessage(id, "");
    }

}
