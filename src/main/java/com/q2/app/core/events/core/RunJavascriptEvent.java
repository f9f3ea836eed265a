package com.q2.app.core.events.core;

import android.webkit.ValueCallback;

/**
 * Asks the online web view to evaluate JavaScript; the callback, if any, gets the result.
 */
public class RunJavascriptEvent {
    private final String javascript;
    private final ValueCallback<String> callback;

    /**
     * No callback, so the result of the evaluation is dropped.
     */
    public RunJavascriptEvent(String javascript) {
        this(javascript, null);
    }

    public RunJavascriptEvent(String javascript, ValueCallback<String> callback) {
        this.javascript = javascript;
        this.callback = callback;
    }

    public String getJavascript() {
        return javascript;
    }

    /**
     * Null when built with the one-argument constructor, so receivers must check before calling
     * it.
     */
    public ValueCallback<String> getCallback() {
        return callback;
    }
}
