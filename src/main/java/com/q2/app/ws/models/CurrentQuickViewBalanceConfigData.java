package com.q2.app.ws.models;

import com.google.gson.annotations.SerializedName;

/**
 * Data of a device's quick view registration: the token that reads its balances and when that
 * token expires, as "yyyy-MM-dd'T'HH:mm:ss.SSSzzz" (QuickViewRegistration parses this form).
 */
public class CurrentQuickViewBalanceConfigData {

    @SerializedName("token")
    private String token;

    /**
     * Kept as text, so Gson accepts any form here. Only the later parse depends on the pattern.
     */
    @SerializedName("expiresAt")
    private String expiresAt;

    public String getToken() {
        return token;
    }

    public String getExpiresAt() {
        return expiresAt;
    }
}
