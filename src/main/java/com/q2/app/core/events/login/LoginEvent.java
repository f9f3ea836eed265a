/*
 * Represents a login state change, with constructors that fill different field groups: the action
 * alone, the full logon result with userName, or a user name with an error code. Fields a
 * constructor leaves unset keep Java defaults: null for objects, 0 for ints.
 */
package com.q2.app.core.events.login;

import org.json.JSONObject;

/**
 * A change in the native login: its action and, for SUCCESS, the login response that the web app
 * is logged in with; for EASY_SOLUTIONS_BLOCKED, the user name and error code.
 */
public class LoginEvent {
    public enum LoginAction {
        SUCCESS,
        FAILED,
        EASY_SOLUTIONS_BLOCKED,
        LOGGING_IN,
        LOGGEDOFF,
        HIDE_ERROR,
        NATIVE_ENROLL
    }

    private final LoginAction action;
    private JSONObject response;
    /**
     * status and errorReturnCode stay 0 unless the seven-argument constructor sets them, so a 0
     * cannot tell an unset value from a real one.
     */
    private int status;
    private int errorReturnCode;
    private String q2Token;
    private String cookies;
    private String userName;
    private int errorCode;

    public LoginEvent(LoginAction action) {
        this.action = action;
    }

    public LoginEvent(LoginAction action, JSONObject response, int status, int errorReturnCode, String q2Token,
                      String cookies, String userName) {
        this.action = action;
        this.response = response;
        this.status = status;
        this.errorReturnCode = errorReturnCode;
        this.q2Token = q2Token;
        this.cookies = cookies;
        this.userName = userName;
    }

    /**
     * Only this constructor sets errorCode; it leaves response, q2Token and cookies null, and the
     * other constructors leave errorCode 0.
     */
    public LoginEvent(LoginAction action, String userName, int errorCode) {
        this.action = action;
        this.userName = userName;
        this.errorCode = errorCode;
    }

    public LoginAction getAction() {
        return action;
    }

    public JSONObject getResponse() {
        return response;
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

    public String getCookies() {
        return cookies;
    }

    public String getUserName() {
        return userName;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
