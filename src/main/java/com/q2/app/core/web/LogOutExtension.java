package com.q2.app.core.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.module_interfaces.BaseExtension;

/**
 * The page reports that the user has logged out. The same LoginEvent(LOGGEDOFF) as the native
 * menu's log off is posted, so the login state, session cookies and SDK modules follow the page.
 */
public class LogOutExtension extends BaseExtension {

    public LogOutExtension(Context context, WebView webView) {
        super("logOut", webView);
    }

    @Override
    public void onMessage(int id, String message) {
        // Posted on the main looper, like the native log off, rather than on the bridge thread.
        new Handler(Looper.getMainLooper()).post(() ->
                ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGEDOFF)));
        // The page gets an empty answer at once and does not wait for the log off to be handled.
        postMessage(id, "");
    }
}
