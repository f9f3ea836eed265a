package com.q2.app.ws.models;

/**
 * A marketing message as the marketingMessage calls return it; data.contentData is the ad's HTML,
 * Base64-encoded.
 */
@SuppressWarnings("unused")
public class AdDetails {

    /**
     * Gson leaves this null when the response has no data object.
     */
    public AdData data;

    public AdDetails() { }

    public static class AdData {
        public String contentData;
    }
}
