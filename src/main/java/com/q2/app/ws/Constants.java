package com.q2.app.ws;

/**
 * Header values ServiceBuilder sends with every web-service call.
 */
public final class Constants {
    /**
     * App and platform identifier.
     */
    public static final String USER_AGENT = "MobileBanking/Android";
    /**
     * Describes the bodies that are sent. ACCEPT_HEADER asks for JSON in return.
     */
    public static final String CONTENT_TYPE = "application/json";
    public static final String ACCEPT_HEADER = "application/json";

    private Constants() {
    }
}
