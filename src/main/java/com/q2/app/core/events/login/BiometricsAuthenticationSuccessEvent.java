/*
 * Holds one biometric enrollment result as an event: the logon response body, its HTTP status, the
 * server's error code, the q2token and the cookie string. Values are stored as given, with no
 * checks.
 */
package com.q2.app.core.events.login;

import org.json.JSONObject;

/**
 * A successful biometric enrollment step with the login response it came from. soloAuthorization
 * is true once the biometric prompt itself has confirmed the user.
 */
public class BiometricsAuthenticationSuccessEvent {
    /**
     * These three fields are not final, so setters can change them after the event is built;
     * status, errorReturnCode and q2Token stay as constructed.
     */
    private boolean soloAuthorization;
    private JSONObject loginData;
    private final int status;
    private final int errorReturnCode;
    private final String q2Token;
    private String cookieData;

    /**
     * Apart from soloAuthorization, the arguments follow the order of
     * LoginResponseBehavior.onLoginSuccess, without userName.
     */
    public BiometricsAuthenticationSuccessEvent(boolean soloAuthorization, JSONObject loginData, int status,
                                                int errorReturnCode, String q2Token, String cookieData) {
        this.soloAuthorization = soloAuthorization;
        this.loginData = loginData;
        this.status = status;
        this.errorReturnCode = errorReturnCode;
        this.q2Token = q2Token;
        this.cookieData = cookieData;
    }

    public boolean isSoloAuthorization() {
        return soloAuthorization;
    }

    public void setSoloAuthorization(boolean soloAuthorization) {
        this.soloAuthorization = soloAuthorization;
    }

    public JSONObject getLoginData() {
        return loginData;
    }

    public void setLoginData(JSONObject loginData) {
        this.loginData = loginData;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorReturnCode() {
        return errorReturnCode;
    }

    public String getQ2Token() {
        return q2Token;
    }

    public String getCookieData() {
        return cookieData;
    }

    public void setCookieData(String cookieData) {
        this.cookieData = cookieData;
    }
}
