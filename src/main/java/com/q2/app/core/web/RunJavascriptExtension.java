package com.q2.app.core.web;

import android.content.Context;
import android.webkit.WebView;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.module_interfaces.BaseExtension;

/**
 * Runs the script the page sends through the same RunJavascriptEvent that native code uses, so it
 * is evaluated in the web container on the UI thread, outside the page's bridge call. The page's
 * callback gets the script's result as JSON text ("null" when it returns nothing).
 */
public class RunJavascriptExtension extends BaseExtension {

    public RunJavascriptExtension(Context context, WebView webView) {
        super("runJavascript", webView);
    }

    @Override
    public void onMessage(final int id, String script) {
        // The id is captured so the callback can answer this call later. The bridge call returns
        // before the script has run.
        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(script, value -> postMessage(id, String.valueOf(value))));
    }
}
