/*
 * Handles a WebView's page lifecycle, load errors, request interception and link clicks for the
 * app's web screens. onPageStarted and onPageFinished compare each URL with the base URL and page
 * name read from settings, then post timer, navigation, loading, status-bar and first-load events
 * on the ObserverBus default bus. The error callbacks record request details, a masked IP, network
 * info and cookies as Bugsnag breadcrumbs. Connection-type failures and HTTP errors hand the
 * failing URL to a delayed, counter-limited reload of the base UUX page. Link handling adds mobile
 * parameters to uux.aspx URLs and sends tel, geo, mailto, market, sms and intent links to other
 * apps.
 */
package com.q2.app.core.online;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.core.FirstPageLoadedEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.network.TranslucentStatusBarEvent;
import com.q2.app.core.events.network.WebNavigationEvent;
import com.q2.app.core.events.network.WebViewHistoryChangeEvent;
import com.q2.app.core.online.utils.URLManipulator;
import com.q2.app.core.ui.BrowserNavigationView;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.JavascriptFileLoader;
import com.q2.app.core.utils.Settings;
import com.q2.app.core.utils.UUXLifeCycle;
import com.q2.app.core.utils.Utils;
import com.q2.q2_ui_components.utils.Device;

import org.greenrobot.eventbus.Subscribe;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class WebUiClient extends WebViewClient {

    /**
     * Custom exception class used to associate the webview not available error with the url.
     */
    public class WebPageUnavailableException extends Exception {
        /**
         * An instance is created in onPageFinished and passed straight to Bugsnag.notify rather
         * than thrown, so the report's message carries the URL that showed the error page.
         */
        public WebPageUnavailableException(String msg) {
            super(msg);
        }
    }

    private static final String TAG = "WebUiClient";
    /**
     * Assigned from the view passed to onPageFinished, so it refers to the last view that finished
     * a page; openGoogleMaps loads its fallback URL into it.
     */
    private WebView mMainView;
    /**
     * The view whose history the back and forward buttons walk, which also receives the chrome
     * client and the mobile-parameter reloads from shouldOverrideUrlLoading.
     */
    private NetworkedWebView mNetWebView;
    /**
     * May be null; then no button listeners are installed, onWebViewHistoryChanged does nothing,
     * and onPageStarted calls the superclass instead of showing the URL.
     */
    private BrowserNavigationView mBrowserNav;
    private Context mContext;
    /**
     * Static and public, so all instances share it; once onPageFinished sets it true, no instance
     * posts FirstPageLoadedEvent again unless other code clears it.
     */
    public static Boolean mFirstPageLoaded = false;

    /**
     * Both values stay empty when the settings lookup fails; an empty targetBase makes every URL
     * pass the startsWith checks in onPageStarted and onPageFinished.
     */
    public String targetBase = "";
    public String targetPageName = "";

    public WebUiClient(NetworkedWebView netWebView, BrowserNavigationView browserNavigationView, Context context) {
        // Registration on the default bus is what delivers WebViewHistoryChangeEvent to
        // onWebViewHistoryChanged, including the events this client posts itself.
        ObserverBus.getInstance().registerToDefault(this);

        mNetWebView = netWebView;
        mBrowserNav = browserNavigationView;
        mContext = context;
        if (mBrowserNav != null) {
            mBrowserNav.setForwardOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNetWebView.canGoForward()) {
                        mNetWebView.goForward();
                    }
                }
            });

            mBrowserNav.setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back walks the web history while there is any; at the start of history it
                    // closes the web view through WebFragment instead of doing nothing.
                    if (mNetWebView.canGoBack()) {
                        mNetWebView.goBack();
                    } else {
                        WebFragment.removeWebView();
                    }
                }
            });

            mBrowserNav.setCloseButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebFragment.removeWebView();
                }
            });

            mBrowserNav.setPrintButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Prints whatever page the networked view currently shows, under a fixed job
                    // name.
                    printWebView(mNetWebView, "print overbrowser");
                }
            });
        }

        mNetWebView.setWebChromeClient(new Q2WebChromeClient(mContext));

        try {
            // Both settings are trimmed before use; the base URL is also handed to
            // WebResourceCache, which shouldInterceptRequest uses for ordinary requests.
            targetBase = Settings.getInstance().getAllSettings(mContext).getString("targetURLBase").trim();
            WebResourceCache.getInstance().setBaseURL(targetBase);
            targetPageName = Settings.getInstance().getAllSettings(mContext).getString("targetPageName").trim();
        } catch (final JSONException e) {
            // A missing targetURLBase throws before the cache is set and before the page name is
            // read, leaving both empty; a missing targetPageName keeps the base already set.
            // Double-brace initialisation builds an anonymous HashMap holding the message for the
            // breadcrumb.
            Bugsnag.leaveBreadcrumb("Exception parsing targetUrlBase or targetPageName from setting", new HashMap<String, Object>() {{
                put("message", e.getMessage());
            }}, BreadcrumbType.ERROR);
            Log.d(TAG, "Exception parsing targetUrlBase or targetPageName from settings: " + e.getMessage());
        }
    }

    /**
     * Reloads the base UUX page after a short delay when the failed URL matches it and the reload counter
     * still allows another attempt.
     *
     * @param view the WebView to reload, if necessary
     * @param url the URL the WebView tried to load, if it is the base UUX page load, reload it.
     */
    private void attemptReloadIfBaseUUXPage(final WebView view, String url) {
        try {
            // Both sides are lower-cased, so the match ignores case, but it is otherwise exact: a
            // trailing slash, an extra query or a hash route makes it a mismatch. The reload later
            // loads this lower-cased form, not the original failing string.
            final String baseURL = Utils.constructUrl(mContext).toLowerCase();
            String lowerCaseFailedUrl = url.toLowerCase();

            if (lowerCaseFailedUrl.contentEquals(baseURL)) {
                // Loading is stopped before the retry decision, so the failed load is halted even
                // when the retry limit has been reached.
                view.stopLoading();

                // shouldReload is asked before logReload records the attempt, so only reloads that
                // are actually scheduled are counted, keyed by the lower-cased base URL.
                if (WebConnectionReloadCounter.getInstance().shouldReload(baseURL)) {
                    logAttemptToReloadURLReloaded(url);
                    WebConnectionReloadCounter.getInstance().logReload(baseURL); // after shouldReload returns true setting a log is safe here
                    // new Handler() binds to the looper of the thread running this callback; the
                    // reload runs 2000 ms later on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(baseURL);
                        }
                    }, 2000);
                } else {
                    logAttemptToReloadURLTooManyRetries(url);
                }
            } else {
                logAttemptToReloadURLDidNotMatch(url);
            }
        } catch (Exception ex) {
            // Any exception, for example from constructUrl or a null url, is logged and sent to
            // Bugsnag, and the calling error callback carries on.
            Log.d(TAG, "Exception parsing URL to reload webView: " + ex.getMessage());
            Bugsnag.notify(ex);

        }
    }

    /**
     * Placeholder for analytics on reload attempts; currently does nothing.
     */
    private void logAttemptToReloadURLDidNotMatch(String url) {
        // todo: log analytics
    }

    /**
     * Placeholder for analytics on reload attempts; currently does nothing.
     */
    private void logAttemptToReloadURLReloaded(String unused) {
        // todo: log analytics
    }

    /**
     * Placeholder for analytics on reload attempts; currently does nothing.
     */
    private void logAttemptToReloadURLTooManyRetries(String url) {
        // todo: log analytics
    }

    private void logUUXErrorForInitialLoad(WebView view, int errorCode, String errorDescription) {
        /*
         * Posts a UUX page error event with the error encountered and the base cookies, if the failing page is the base UUX page.
         */
        String baseCookies = CookieManager.getInstance().getCookie(Utils.constructUrl(view.getContext()));
        // The message is built on every call, even when nothing is posted.
        String message = "logUUXErrorForInitialLoad: UUX page load error for page: " + view.getUrl() + "\nWebViewClient Error code: " + errorCode + "\nError description" + errorDescription + "\nbaseCookies: " + baseCookies;

        // Unlike attemptReloadIfBaseUUXPage, this check is case-sensitive and uses the view's
        // current URL rather than the failing one, so a failed sub-resource on the base page also
        // posts uuxPageError.
        if (view.getUrl() != null && view.getUrl().equals(Utils.constructUrl(mContext))) {
            ObserverBus.getInstance().postToDefault(new AppEvent("uuxPageError", message));
        }
    }

    private void openGoogleMaps(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // The URI's own component and selector are discarded and the read and write URI grant
            // flags are masked off, leaving an implicit intent that only a browsable activity can
            // accept.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // When no activity resolves, the browser_fallback_url extra from the URI is loaded in
            // mMainView if present; otherwise the link is silently dropped.
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            } else {
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    mMainView.loadUrl(fallbackUrl);
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void printWebView(WebView webView, String jobName) {
        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
        // jobName names both the adapter's document and the print job, and default PrintAttributes
        // are used.
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        if (printManager != null) {
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        }
    }

    private void removeWebViewFromStack(WebView webView) {
        NetworkedWebView updatedWebview = WebFragment.mWebView;
        WebStackManager webStackManager = WebStackManager.get(mContext);

        // Acts only when the given view is on top of WebStackManager's stack and another view lies
        // beneath it, so a lone base view is never removed.
        if (webStackManager.peekWebView() == webView) {
            if (webStackManager.getWebViewStack().size() > 1) {
                // We have an open WebView on top of the App. Close it.
                WebFragment.removeWebView();
            }
        }
    }

    @Override public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.d(TAG, "OnLoadResource: " + url);
    }

    @Override public void onPageFinished(WebView view, String url) {
        // A page titled exactly "Webpage not available" is reported to Bugsnag with its URL, and
        // the rest of the method still runs.
        if (view.getTitle().equals("Webpage not available")) {
            Bugsnag.notify(new WebPageUnavailableException("Webpage not available for " + url));
        }

        Log.d(TAG, "onPageFinished: " + url);
        final String pageFinishedUrl = url; // for closure usage
        Bugsnag.leaveBreadcrumb("onPageFinished", new HashMap<String, Object>() {{
            put("URL", pageFinishedUrl);
        }}, BreadcrumbType.NAVIGATION);

        // The URL is lower-cased once and reused for the loaded-URL history and for all route
        // checks, so matching ignores case; the events still carry the original url.
        String lowerCaseUrl = url.toLowerCase();

        UUXLifeCycle.getInstance().pushLoadedURL(lowerCaseUrl);

        mMainView = view;
        // Posted for every finished page; onWebViewHistoryChanged receives it and refreshes the
        // back and forward buttons.
        ObserverBus.getInstance().postToDefault(new WebViewHistoryChangeEvent(url));
        // Only the hash-route, landing and updatecontainer branches set this; other pages leave
        // the loading view as it is.
        Boolean shouldHideLoadingView = false;
        String targetBaseStr = targetBase.toLowerCase();

        // Nothing in this block runs for URLs outside the configured base, not even the status-bar
        // reset.
        if (lowerCaseUrl.startsWith(targetBaseStr)) {
            // With base B and page P, the URL must contain B/P? (compared lower-cased), that is
            // the page followed by a query, to stop the load timer started in onPageStarted.
            if (lowerCaseUrl.contains(targetBaseStr + '/' + targetPageName.toLowerCase() + '?')) {
                ObserverBus.getInstance().postToDefault(new AppEvent("onlineLoadTimerStop", ""));
            }

            // The login route updates LoginStateController and posts an AUTH_URL_LOAD event named
            // login, but does not hide the loading view.
            if (lowerCaseUrl.endsWith("#/login") ) {
                LoginStateController.getInstance().setUUXLoadedLoginPage();
                ObserverBus.getInstance().postToDefault(new WebNavigationEvent("login", WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD));
            }

            // Any other hash route posts the original URL as AUTH_URL_LOAD and hides the loading
            // view. The landing page also takes this branch, so it posts two AUTH_URL_LOAD events,
            // one with the URL and one named landingpage.
            if (lowerCaseUrl.contains("#/") && !lowerCaseUrl.endsWith("#/login") ) {
                ObserverBus.getInstance().postToDefault(new WebNavigationEvent(url, WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD));
                shouldHideLoadingView = true;
            }

            // change the status bar to translucent if we are on the landing page
            if (lowerCaseUrl.endsWith("#/landingpage")) {
                ObserverBus.getInstance().postToDefault(new WebNavigationEvent("landingpage", WebNavigationEvent.WebNavigationAction.AUTH_URL_LOAD));
                ObserverBus.getInstance().postToDefault(new TranslucentStatusBarEvent(false, true));
                LoginStateController.getInstance().setUUXReachedLanding();
                shouldHideLoadingView = true;
            } else {
                // Every other page under the base posts TranslucentStatusBarEvent(false, false),
                // reversing the landing-page setting on the next load.
                ObserverBus.getInstance().postToDefault(new TranslucentStatusBarEvent(false, false));
            }

            // updatecontainer can match anywhere in the URL, even alongside a hash route, in which
            // case both AUTH_URL_LOAD and NON_AUTH_URL_LOAD events are posted.
            if (lowerCaseUrl.contains("updatecontainer")) {
                ObserverBus.getInstance().postToDefault(new WebNavigationEvent(url, WebNavigationEvent.WebNavigationAction.NON_AUTH_URL_LOAD));
                shouldHideLoadingView = true;
            }
        }

        // Runs for every URL, inside or outside the base, after the route events.
        checkIntentRedirect(view, url);

        if (!url.isEmpty() && shouldHideLoadingView) {
            ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false));
        }

        // Only a page reported at full progress counts; the first such page flips the shared flag
        // and posts FirstPageLoadedEvent.
        if(!mFirstPageLoaded && view.getProgress() == 100){
            mFirstPageLoaded = Boolean.TRUE;
            // Inform core that page has been loaded
            ObserverBus.getInstance().postToDefault(new FirstPageLoadedEvent());
        }
        super.onPageFinished(view, url);
    }

    private void checkIntentRedirect(WebView view, String url) {
        if (url.startsWith("intent://")) {
            Log.d("MobileContainer", "Received a intent from browser URL " + url);

            MainActivity mainActivity = (MainActivity) mContext;
            WebFragment frag = mainActivity.webFrag;

            // Short map links go to openGoogleMaps; every other intent URL is handed to the web
            // fragment's sub-app extension.
            if (url.startsWith("intent://maps.app.goo.gl/")) {
                openGoogleMaps(url);
            } else {
                frag.openSubAppExtension.runFromUrl(url);
            }

            // Afterwards the view that loaded the intent URL is closed if it sits above the base
            // view.
            removeWebViewFromStack(view);
        }
    }

    @Override public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted: " + url);

        // This is the same target-page test as onPageFinished but without lower-casing, so the
        // timer starts only when the URL's case matches the settings, while the stop check ignores
        // case.
        if(url.startsWith(targetBase) && url.contains(targetBase + '/' + targetPageName + '?')){
            ObserverBus.getInstance().postToDefault(new AppEvent("onlineLoadTimerStart", ""));
        }

        // With a navigation bar the URL is shown and the superclass is skipped; without one only
        // the superclass runs.
        if (null != mBrowserNav) {
            mBrowserNav.setUrlText(url);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * The framework calls this deprecated form on platforms before API 23. The WebResourceRequest
     * overload below replaces it there and does not call super, so the two do not both run for one
     * error.
     */
    @Override public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        Log.d("LoadError", failingUrl);
        logUUXErrorForInitialLoad(view, errorCode, description);
        final String originalURL = view.getOriginalUrl();
        final String currentURL = view.getUrl();
        String ipAddress_tmp = "Unknown";
        String networkInfo_tmp = "Unknown";
        try {
            ipAddress_tmp = Device.getDeviceIpAddress(MainActivity.getInstance().getApplicationContext());
            // The logged address keeps only the text starting two characters before its last dot,
            // behind a fixed mask. Failures while reading the address or the network info are
            // ignored so that logging continues.
            ipAddress_tmp = "***.***.*" + ipAddress_tmp.substring(ipAddress_tmp.lastIndexOf('.') -2 );
        }catch(Exception e){}
        final String ipAddress = ipAddress_tmp;
        try {
            networkInfo_tmp = Device.getNetworkInfo(MainActivity.getInstance().getApplicationContext());
        } catch (Exception e) {}
        final String networkInfo = networkInfo_tmp;
        String cookies_tmp;
        // Cookies are read for the view's current URL, not for the failing one; with no current
        // URL an empty string is logged.
        if (currentURL == null){
            cookies_tmp = "";
        } else {
            cookies_tmp = CookieManager.getInstance().getCookie(currentURL);
        }
        final String cookies = cookies_tmp;
        // Copied into final locals so that the anonymous HashMap initializer below can read them.
        final int errorCode1 = errorCode;
        final String description1 = description;

        Bugsnag.leaveBreadcrumb("onReceivedError-old", new HashMap<String, Object>() {{
            put("original URL", originalURL);
            put("currentURL", currentURL);
            put("failingURL", failingUrl);
            put("errorCode", errorCode1);
            put("errorDesc", description1);
            put("IPAddress", ipAddress);
            put("networkInfo", networkInfo);
            put("cookies", cookies);
        }}, BreadcrumbType.ERROR);

        // Only connection, SSL handshake, I/O and timeout failures try a reload; any other code is
        // only logged.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_TIMEOUT:
                attemptReloadIfBaseUUXPage(view, failingUrl);
            break;
        }
    }

    /**
     * Called from API 23 for failures on any request, main frame or sub-resource; it gathers the
     * same details as the older form plus the request method, headers and frame flag.
     */
    @TargetApi(Build.VERSION_CODES.M) @Override
    public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
        String networkInfo_tmp = "Unknown";
        Log.d(TAG, "LoadError\n\tURL: " + request.getUrl() + "\n\tError:" + error.getDescription());

        // error.getDescription() is a CharSequence, so it is converted to a String for the shared
        // logger.
        logUUXErrorForInitialLoad(view, error.getErrorCode(), error.getDescription().toString());

        final int errorCode = error.getErrorCode();
        final String originalURL = view.getOriginalUrl();
        final String currentURL = (view.getUrl() == null) ? "null" : view.getUrl();
        final String requestMethod = request.getMethod();
        final Map<String, String> requestHeaders = request.getRequestHeaders();
        final String requestURL = request.getUrl().toString();
        final String requestIsMainFrame = Boolean.toString(request.isForMainFrame());

        String ipAddress_tmp = "Unknown";
        try {
            ipAddress_tmp = Device.getDeviceIpAddress(MainActivity.getInstance().getApplicationContext());
            ipAddress_tmp = "***.***.*" + ipAddress_tmp.substring(ipAddress_tmp.lastIndexOf('.') -2 );
        }catch(Exception e){}
        final String ipAddress = ipAddress_tmp;
        try {
            networkInfo_tmp = Device.getNetworkInfo(MainActivity.getInstance().getApplicationContext());
        } catch (Exception e) {}
        final String networkInfo = networkInfo_tmp;
        String cookies_tmp;
        if (currentURL == null){
            cookies_tmp = "";
        } else {
            cookies_tmp = CookieManager.getInstance().getCookie(currentURL);
        }

        final String cookies = cookies_tmp;
        Bugsnag.leaveBreadcrumb("onReceivedError", new HashMap<String, Object>() {{
            put("requestURL", requestURL);
            put("original URL", originalURL);
            put("currentURL", currentURL);
            put("errorCode", error.getErrorCode());
            put("errorReason", error.getDescription());
            put("IPAddress", ipAddress);
            put("networkInfo", networkInfo);
            put("RequestMethod", requestMethod);
            put("MainFrame", requestIsMainFrame);

            put("cookies", cookies);

            // Request headers go into the same breadcrumb map, so a header whose name matches one
            // of the fixed keys overwrites that entry.
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }}, BreadcrumbType.ERROR);

        // Uses the same reload rule as the older callback, keyed on the request URL; a failed
        // sub-resource never equals the base page, so only a failed base-page request triggers a
        // reload.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_TIMEOUT:
                attemptReloadIfBaseUUXPage(view, request.getUrl().toString());
                break;
        }
    }

    /**
     * Called for HTTP error responses on any request. Unlike the network-error callbacks, it
     * always posts a full report as uuxPageError and always passes the request URL to the reload
     * check.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view,
                                    WebResourceRequest request, final WebResourceResponse errorResponse) {
        final String originalURL = view.getOriginalUrl();
        final String currentURL = view.getUrl();
        final String requestMethod = request.getMethod();
        final Map<String, String> requestHeaders = request.getRequestHeaders();
        final String requestURL = request.getUrl().toString();
        final String requestIsMainFrame = Boolean.toString(request.isForMainFrame());
        final String responseReason = errorResponse.getReasonPhrase();
        final Map<String, String> responseHeaders = errorResponse.getResponseHeaders();

        String ipAddress_tmp = "Unknown";
        try {
            ipAddress_tmp = Device.getDeviceIpAddress(MainActivity.getInstance().getApplicationContext());
            ipAddress_tmp = "***.***.*" + ipAddress_tmp.substring(ipAddress_tmp.lastIndexOf('.') -2 );
        }catch(Exception e){}
        final String ipAddress = ipAddress_tmp;
        String networkInfo_tmp = "Unknown";
        try {
            networkInfo_tmp = Device.getNetworkInfo(MainActivity.getInstance().getApplicationContext());
        } catch (Exception e) {
        }
        final String networkInfo = networkInfo_tmp;
        String cookies_tmp;
        if (currentURL == null) {
            cookies_tmp = "";
        } else {
            cookies_tmp = CookieManager.getInstance().getCookie(currentURL);
        }
        final String cookies = cookies_tmp;

        // Builds a multi-line report: the fixed fields, each request header on its own
        // tab-indented line, then cookies, the frame flag, the response reason and code, and each
        // response header.
        String logValue = "requestURL: " + requestURL + "\n" +
                "Original URL:" + originalURL + "\n" +
                "CurrentURL: " + currentURL + "\n" +
                "ErrorCode: " + errorResponse.getStatusCode() + "\n" +
                "ErrorReason: " + errorResponse.getReasonPhrase() + "\n" +
                "IPAddress: " + ipAddress + "\n" +
                "NetworkInfor: " + networkInfo + " " + "\n" +
                "RequestMethod: " + requestMethod + " " + "\n" +
                "RequestHeaders: ";
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            logValue += "\n\t:" + entry.getKey() + "=" + entry.getValue();
        }
        logValue += " " + "\n" + "Cookies: " + cookies + " " + "\n" +
                "RequestIsMainFrame: " + requestIsMainFrame + " " + "\n" +
                "ResponseReason: " + responseReason + " " + "\n" +
                "ResponseCode: " + errorResponse.getStatusCode() + " " + "\n" +
                "ResponseHeaders:";
        for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
            logValue += "\n\t:" + entry.getKey() + "=" + entry.getValue();
        }

        // The breadcrumb keeps the request headers but not the response headers; those appear only
        // in the uuxPageError text.
        Bugsnag.leaveBreadcrumb("onReceivedHttpError", new HashMap<String, Object>() {{
            put("requestURL", requestURL);
            put("original URL", originalURL);
            put("currentURL", currentURL);
            put("errorCode", errorResponse.getStatusCode());
            put("errorReason", errorResponse.getReasonPhrase());
            put("IPAddress", ipAddress);
            put("networkInfo", networkInfo);
            put("RequestMethod", requestMethod);
            put("MainFrame", requestIsMainFrame);
            put("cookies", cookies);
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }}, BreadcrumbType.ERROR);

        // Posted for every HTTP error, including failed sub-resources of unrelated pages.
        ObserverBus.getInstance().postToDefault(new AppEvent("uuxPageError", logValue));

        // Attempted for any status code; attemptReloadIfBaseUUXPage still acts only when the
        // request URL equals the base page.
        attemptReloadIfBaseUUXPage(view, request.getUrl().toString());
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {
        // Only the primary error constant goes into the event; the full error text goes to the
        // breadcrumb below.
        ObserverBus.getInstance().postToDefault(new AppEvent("uuxPageError", "SSL error code: " + error.getPrimaryError()));

        // The handler is answered at once with cancel, whatever the error type, so the load never
        // proceeds past a certificate error and no reload is tried.
        handler.cancel();

        final String originalURL = view.getOriginalUrl();
        final String currentURL = view.getUrl();

        String ipAddress_tmp = "Unknown";
        try {
            ipAddress_tmp = Device.getDeviceIpAddress(MainActivity.getInstance().getApplicationContext());
            ipAddress_tmp = "***.***.*" + ipAddress_tmp.substring(ipAddress_tmp.lastIndexOf('.') -2 );
        }catch(Exception e){}
        final String ipAddress = ipAddress_tmp;
        String networkInfo_tmp = "Unknown";
        try {
            networkInfo_tmp = Device.getNetworkInfo(MainActivity.getInstance().getApplicationContext());
        } catch (Exception e){}
        final String networkInfo = networkInfo_tmp;

        String cookies_tmp;
        if (currentURL == null){
            cookies_tmp = "";
        } else {
            cookies_tmp = CookieManager.getInstance().getCookie(currentURL);
        }
        final String cookies = cookies_tmp;

        Bugsnag.leaveBreadcrumb("onReceivedSslError", new HashMap<String, Object>() {{
            put("original URL", originalURL);
            put("currentURL", currentURL);
            put("error", error.toString());

            put("IPAddress", ipAddress);
            put("networkInfo", networkInfo);
            put("cookies", cookies);
        }}, BreadcrumbType.ERROR);
    }

    /* ObserverBus implementation */
    @Subscribe public void onWebViewHistoryChanged(WebViewHistoryChangeEvent event) {
        // Runs for each WebViewHistoryChangeEvent on the default bus from any poster. It reads
        // history from mNetWebView rather than from the event's URL, so each button mirrors
        // canGoBack and canGoForward at that moment.
        if (null != mBrowserNav && null != mNetWebView) {
            if (mNetWebView.canGoBack()) {
                mBrowserNav.enableBackHistoryButton();
            } else {
                mBrowserNav.disableBackHistoryButton();
            }

            if (mNetWebView.canGoForward()) {
                mBrowserNav.enableForwardHistoryButton();
            } else {
                mBrowserNav.disableForwardHistoryButton();
            }
        }
    }

    @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A request whose path contains android-plugins anywhere is answered from the JavaScript
        // assets with status 200 and a wildcard CORS header, without reaching WebResourceCache or
        // the network.
        if (request.getUrl() != null && request.getUrl().getPath() != null && request.getUrl().getPath().contains("android-plugins")) {
            AssetManager assetManager = mContext.getAssets();
            JavascriptFileLoader javascriptFileLoader = new JavascriptFileLoader(assetManager);
            InputStream data = javascriptFileLoader.getInputStreamForJavascriptAssets();
            Map<String, String> responseHeaders = new HashMap<String, String>() {{
                put("Access-Control-Allow-Origin", "*");
            }};
            return new WebResourceResponse("application/javascript", "UTF-8", 200, "OK", responseHeaders, data);
        } else if (request.getUrl() != null && request.getUrl().getPath() != null && request.getUrl().getPath().contains("vendorapp.js")) {
            // Briefly delay loading of vendorapp.js.
            try {
                // shouldInterceptRequest runs on a WebView background thread, so this 500 ms sleep
                // holds back only this request. The request is then served through
                // WebResourceCache like any other.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignored
            }
        }

        // If fetchResource returns null, the WebView loads the request itself.
        return WebResourceCache.getInstance().fetchResource(request);
    }

    /**
     * On newer platforms the WebResourceRequest overload's default implementation forwards here.
     * Returning true means the app has handled the URL and the WebView does not load it.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("MobileContainer1", "URL GOING TO: " + url);

        // URLManipulator rewrites uux.aspx URLs using the current settings. A changed result is
        // loaded into mNetWebView, not necessarily the view passed in, and the original load is
        // cancelled. An unchanged result falls through to the scheme checks below.
        if (url.contains("uux.aspx")) {
            URLManipulator urlManipulator = new URLManipulator(Settings.getInstance().getAllSettings(mContext));
            String urlBasedOnState = urlManipulator.addMobileParameters(url);

            if (!url.equals(urlBasedOnState)) {
                Log.d(TAG, "reloading url with mobile parameters " + url );
                mNetWebView.loadUrl(urlBasedOnState);
                return true;
            }
        }

        // tel: links first close any overlay web view, then open the dialer with the number filled
        // in. If no dialer exists, the error goes to Bugsnag and the URL continues through the
        // later checks to the superclass.
        if (url.startsWith("tel:")) {
            removeWebViewFromStack(view);

            try {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(url));
                mContext.startActivity(dialIntent);
                return true;
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d(TAG, "Exception starting dialing activity: " + ex.getMessage());
                Bugsnag.notify(ex);
            }
        }

        // geo, mailto and market links are opened with ACTION_VIEW after the same overlay removal.
        // A market link to the Play Store host is rewritten to its https form before launching.
        if (url.startsWith("geo:") || url.startsWith("mailto:") || url.startsWith("market:")) {
            removeWebViewFromStack(view);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (url.contains("market://play.google.com")) {
                    url = url.replace("market://play.google.com", "https://play.google.com");
                }

                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);

                return true;
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d(TAG, "Exception starting play store: " + ex.getMessage());
                Bugsnag.notify(ex);
            }
        } else if (url.startsWith("sms:")) {
            removeWebViewFromStack(view);

            try {
                // The address is the part between "sms:" and any query; a "body=" query is passed
                // to the messaging app as an Intent extra.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                String address = "";

                // For sms:123?body=Hi, the '?' is at index 7, so address is substring(4, 7) = 123
                // and the query body=Hi yields the sms_body extra Hi. Only a query that starts
                // with body= is used.
                int parmsPos = url.indexOf('?');

                if ( parmsPos == -1) {
                    address = url.substring(4);
                } else {
                    address = url.substring(4, parmsPos);
                    String query = Uri.parse(url).getQuery();
                    if (query != null && query.startsWith("body=") ){
                        smsIntent.putExtra("sms_body", query.substring(5));
                    }
                }
                smsIntent.setData(Uri.parse("sms:"+address));
                smsIntent.putExtra("address", address);
                smsIntent.setType("vnd.android-dir/mms-sms");

                mContext.startActivity(smsIntent);

                return true;
            } catch (ActivityNotFoundException ex) {
                Log.d(TAG, "Exception starting messaging app: " + ex.getMessage());
                Bugsnag.notify(ex);
            }
        }

        // Reached when no branch handled the URL or an activity launch failed; the superclass
        // returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
