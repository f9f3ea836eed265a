package com.q2.app.core.managers.login;

import android.content.Context;
import android.webkit.CookieManager;

import com.q2.app.ws.ServiceBuilder;

import okhttp3.Headers;

/**
 * Takes the session from a logon response's headers: the q2token and the cookies go to
 * ServiceBuilder, for the later web-service calls, and the cookies to the WebView for baseUrl.
 */
public class Q2CookieManager {

    private CookieManager mCookieManager;
    private String mBaseUrl;

    /**
     * The context is not kept.
     */
    public Q2CookieManager(Context context, CookieManager cookieManager, String baseUrl) {
        mCookieManager = cookieManager;
        mBaseUrl = baseUrl;
    }

    /**
     * Returns the header's q2token, or "" when the response has none; an absent token leaves the
     * one ServiceBuilder already holds.
     */
    public String getAndSetQ2TokenFromResponseHeader(Headers headers) {
        String q2Token = headers.get("q2token");
        if (q2Token == null || q2Token.isEmpty()) {
            return "";
        }
        ServiceBuilder.setQ2Token(q2Token);
        return q2Token;
    }

    public void setCookiesInWebView(Headers headers) {
        // Each Set-Cookie header goes to both stores, in order; with none, nothing changes but the
        // flush.
        for (String cookie : headers.values("Set-Cookie")) {
            ServiceBuilder.setCookie(cookie);
            mCookieManager.setCookie(mBaseUrl, cookie);
        }
        // flush() writes the cookies to storage, so they survive if the app is closed right after.
        mCookieManager.flush();
    }

    /**
     * The cookies the WebView now holds for baseUrl, as one "name=value; name=value" string, or ""
     * when it holds none.
     */
    public String getCookies() {
        String cookies = mCookieManager.getCookie(mBaseUrl);
        return cookies == null ? "" : cookies;
    }
}
