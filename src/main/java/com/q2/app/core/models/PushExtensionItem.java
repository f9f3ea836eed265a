package com.q2.app.core.models;

/**
 * A push notification request from the web app: the action and its data, a JSON text.
 */
public class PushExtensionItem {
    private String action;
    /**
     * data is JSON text that is not parsed here; it may be null.
     */
    private String data;

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
