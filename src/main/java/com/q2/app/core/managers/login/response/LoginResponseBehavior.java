package com.q2.app.core.managers.login.response;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * What one login method does with the outcome of the logon call that Q2LoginResponseManager
 * handles: the standard, passcode and biometrics behaviors implement it.
 */
public interface LoginResponseBehavior {

    /**
     * As in Retrofit's onFailure, the request did not complete, so there is no status or body to
     * read.
     */
    void onFailure(Call<ResponseBody> call, Throwable throwable);

    /**
     * The body is the whole logon response, the status its HTTP code and errorReturnCode the
     * server's code from the body (0 when it cannot be read).
     */
    void onLoginSuccess(JSONObject responseBody, int status, int errorReturnCode, String q2Token, String cookies, String userName);

    void setLastUserName(String userName);

    void reauthenticateCredentialsAfterPasswordChange(String message);

    void setLastLoginMethodUsed();
}
