/*
 * A WebView that links native code to the loaded web page. It loads routes relative to the public
 * baseUrl field, runs page JavaScript for login, keep-alive and modal clearing, and reports
 * downloads and failures through ObserverBus events and Bugsnag breadcrumbs. LoadSubPage and
 * loadDeepLink both prepend baseUrl, so it is set before either is called. setWebChromeClient
 * keeps a typed reference to a Q2WebChromeClient so getQ2WebChromeClient can return it later.
 */
package com.q2.app.core.online;

import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.events.network.DownloadEvent;
import com.q2.app.core.utils.UUXLifeCycle;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import logging.LogHolder;

public class NetworkedWebView extends WebView {
    private static final String TAG = "NetworkedWebView";
    public String baseUrl;
    private Q2WebChromeClient q2WebChromeClient;

    public NetworkedWebView(Context context) {
        super(context);
        setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ObserverBus.getInstance().postToDefault(new DownloadEvent(url, mimetype, contentDisposition));
                // Each download is posted as a DownloadEvent. When the back-forward list holds one
                // entry or none, WebFragment.removeWebView is also called.
                if (NetworkedWebView.super.copyBackForwardList().getSize() <= 1) WebFragment.removeWebView();
            }
        });
    }

    /**
     * Splits the route at its first '?' and URL-encodes each value after the first '=' in its
     * parameter; keys are kept as they are. For example, "#/pay?to=a b&x=1=2" becomes
     * "#/pay?to=a+b&x=1%3D2". A parameter with no '=' throws IndexOutOfBoundsException, which is
     * logged, and that parameter is skipped.
     */
    private String encodeDestinationLinkWithParameters(String destinationRoute) {
        String params = destinationRoute.substring(destinationRoute.indexOf('?') + 1); //everything after the query string operator ('?')
        String nonParamUrl = destinationRoute.substring(0, destinationRoute.indexOf('?')); //Everything before the query string operator ('?')
        String [] paramArray = params.split("&");

        StringBuilder newUrl = new StringBuilder();
        String key, tempVal;
        for (int i = 0; i < paramArray.length; i++) {
            try {
                tempVal = paramArray[i];
                key = tempVal.substring(0, tempVal.indexOf('='));

                String rawValue = tempVal.substring(tempVal.indexOf('=') + 1 ); //substring to remove the =

                newUrl.append(key).append("=");

                //handle value
                newUrl.append(URLEncoder.encode(rawValue, "UTF-8"));

                //append param separator if this isn't the last param
                if (i < paramArray.length - 1) newUrl.append('&');
            } catch (NullPointerException | IndexOutOfBoundsException | UnsupportedEncodingException e) {
                LogHolder.e("NetworkedWebView").log("Exception parsing destination link parameters: %s", e.getMessage());
            }
        }
        return nonParamUrl + "?" + newUrl;
    }

    public void LoadSubPage(String viewPath)
    {
        // Clears any open modal on the page, then loads baseUrl with the path appended directly,
        // with no separator added.
        evaluateJavascript("window.clearModalFromNative();", null);
        loadUrl(baseUrl + viewPath);
    }

    /**
     * @param e LoginEvent with login response data
     * @return True if JS was successfully evaluated
     */
    public boolean LoginFromNative(LoginEvent e) {
        Boolean jsResult = false;
        String responseData, userName;
        final String loginAction;
        // Login goes ahead only when UUXLifeCycle reports empty error-code text. Otherwise a
        // FailedLoginResponseEvent with the network error string is posted, a breadcrumb is left,
        // and false is returned.
        boolean success = UUXLifeCycle.getInstance().getErrorCodeText().isEmpty();

        if(success) {
            if(e.getResponse() != null) {
                responseData = e.getResponse().toString();
            } else {
                // A missing response becomes an empty JSON object, so the JavaScript call still
                // receives an object literal.
                responseData = "{}";
            }

            int status = e.getStatus();
            int errorReturnCode = e.getErrorReturnCode();
            String q2Token = e.getQ2Token();
            userName = e.getUserName();
            // The sticky login event is removed from the bus before the JavaScript runs, whether
            // or not evaluation later succeeds.
            ObserverBus.getInstance().removeStickEventFromDefault(e);
            // token and user name are passed as escaped JS string literals
            loginAction = "window.loginFromNative(" + responseData + ", " + status + ", " + errorReturnCode + ", " + JSONObject.quote(String.valueOf(q2Token)) + ", " + JSONObject.quote(String.valueOf(userName)) + "); window.clearModalFromNative();";

            try {
                evaluateJavascript(loginAction, null);
                // True only means that evaluateJavascript returned without throwing; the script's
                // own result is not awaited.
                jsResult = true;
            } catch (RuntimeException runtimeException) {
                // If evaluation throws, a network-error event is posted and the breadcrumb records
                // both the exception message and the response data given to the script.
                final String jsArgResponse = responseData;
                String errorMessage = getContext().getString(R.string._t_mob_login_network_error);
                ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(errorMessage));
                Bugsnag.leaveBreadcrumb(
                        "LoginFromNative Exception evaluating javascript",
                        new HashMap<String, Object>() {{
                            put("message", runtimeException.getMessage());
                            put("jsArgResponse", jsArgResponse);
                        }},
                        BreadcrumbType.ERROR
                );
                Log.d(TAG, "LoginFromNative Exception evaluating javascript" + "\n\tException: " + runtimeException.getMessage() + "\nResponseData: " + responseData);
            }
        } else {
            String errorMessage = getContext().getString(R.string._t_mob_login_network_error);
            ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(errorMessage));
            Bugsnag.leaveBreadcrumb(
                    "LoginFromNativeNetworkError",
                    new HashMap<String, Object>() {{
                        put("message", errorMessage);
                    }},
                    BreadcrumbType.ERROR
            );
        }
        return jsResult;
    }

    public void callKeepAlive()
    {
        // Nothing runs until the landing page has been reached. A RuntimeException from evaluation
        // is logged and swallowed.
        if(LoginStateController.getInstance().uuxHasReachedLanding())
        {
            try {
                evaluateJavascript("window.mobIntegrationController.keepAlive();", null);
            } catch (RuntimeException runtimeException) {
                Log.d(TAG, "Exception calling keepAlive(): " + runtimeException.getMessage());
            }
        }
    }

    public Q2WebChromeClient getQ2WebChromeClient() { return q2WebChromeClient; }

    public void loadDeepLink(String destinationRoute) {
        //Extract the route from the rest of the URL
        if(destinationRoute.indexOf('#') > 0) { destinationRoute = destinationRoute.substring(destinationRoute.indexOf('#')); }

        if(destinationRoute.indexOf('?') > 0) { destinationRoute = encodeDestinationLinkWithParameters(destinationRoute); }

        //Add #/ if route doesn't start with it
        if(destinationRoute.indexOf("#/") != 0) { destinationRoute = "#/" + destinationRoute; }

        final String destinationLink = baseUrl + destinationRoute;
        // An invalid link is not loaded, yet the breadcrumb below is recorded either way.
        boolean validRoute = Patterns.WEB_URL.matcher(destinationLink).matches();

        if(validRoute) { loadUrl(destinationLink); }

        Bugsnag.leaveBreadcrumb(
                "User loaded deep link",
                new HashMap<String, Object>() {{
                    put("destinationLink", destinationLink);
                    put("BaseURL", baseUrl);
                }},
                BreadcrumbType.NAVIGATION
        );
    }

    @Override public void setWebChromeClient(WebChromeClient client) {
        // Only a Q2WebChromeClient is cached; any other client leaves the earlier reference
        // unchanged.
        if (Q2WebChromeClient.class.isInstance(client)) q2WebChromeClient = (Q2WebChromeClient) client;
        super.setWebChromeClient(client);
    }

    public boolean startOfHistory() {
        // Returns true when the current URL equals the URL of the first history entry, and false
        // when there is no first entry.
        WebHistoryItem item = this.copyBackForwardList().getItemAtIndex(0);
        if (item != null) {
            String initialUrl = item.getUrl();
            return this.getUrl().equals(initialUrl);
        }
        return false;
    }
}
