package com.q2.app.core.managers.login;

import android.content.Context;

import com.google.gson.JsonObject;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.managers.login.response.LoginResponseBehavior;
import com.q2.app.core.utils.Utils;
import com.q2.app.core.utils.login.UserCredentialsHolder;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.ServiceCalls;

/**
 * Sends one logon request for the given credentials. The result goes to a Q2LoginResponseManager,
 * which hands it to the given behavior.
 */
public class LoginManager {

    private Context mContext;
    private LoginResponseBehavior mResponseBehavior;
    private String mUsername;
    private String mPassword;

    public LoginManager(Context context, LoginResponseBehavior responseBehavior, String username, String password) {
        mContext = context;
        mResponseBehavior = responseBehavior;
        mUsername = username;
        mPassword = password;
    }

    /**
     * Each call sends a new request, so calling twice sends two logons.
     */
    public void loginUser() {
        // The holder is filled before the response manager is built, because it reads the user
        // name from there, and the behaviors read the password from there on enrollment.
        UserCredentialsHolder credentialsHolder = UserCredentialsHolder.getInstance();
        credentialsHolder.setUsername(mUsername);
        credentialsHolder.setPassword(mPassword);

        // HIDE_ERROR goes first so an old error is cleared before LOGGING_IN shows progress.
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.HIDE_ERROR));
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGING_IN));
        // Starts the native logon timer; the payload is empty.
        ObserverBus.getInstance().postToDefault(new AppEvent("nativeLogonTimerStart", ""));

        JsonObject data = new JsonObject();
        data.addProperty("userId", mUsername);
        data.addProperty("password", mPassword);

        // The call is asynchronous: loginUser() returns before the response arrives, and the
        // behavior is called later through Q2LoginResponseManager.
        ServiceCalls calls = ServiceBuilder.getMainService().create(ServiceCalls.class);
        calls.loginUser(data).enqueue(new Q2LoginResponseManager(mContext, mResponseBehavior, Utils.constructUrl(mContext)));
    }
}
