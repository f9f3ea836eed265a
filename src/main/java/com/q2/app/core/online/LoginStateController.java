/*
 * Tracks a login that runs in two stages, a native sign-in followed by a login inside a web view,
 * and starts the web login once both sides are ready. Event-bus login events and callbacks from
 * the web view code drive four integer state fields, and every attempt re-checks them through
 * loginFromNativeIfReady. While native login is in progress, a background timer polls the page's
 * JavaScript, reloads a page that finished without starting, refreshes the loading message and
 * gives up after a fixed limit. Work that touches the WebView is posted to the main looper, and
 * each change leaves a Bugsnag breadcrumb with a snapshot of the states.
 */
package com.q2.app.core.online;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.core.ShowLoadingEvent;
import com.q2.app.core.events.login.FailedLoginResponseEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.UUXLifeCycle;
import com.q2.app.q2_modules.SdkModuleStore;

import org.greenrobot.eventbus.Subscribe;

import analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton; the four int state fields below take their values from the nested
 * constant classes at the end and are meaningful only together.
 */
public class LoginStateController {

    /**
     * Created lazily by getInstance and never replaced, so bus registration happens once.
     */
    private static LoginStateController INSTANCE = null;
    private static final String TAG = "LoginStateController";

    /**
     * Period between timer ticks; the first tick runs immediately.
     */
    private static final int TIMER_DELAY_MILLISECS = 5000;
    /**
     * Total time allowed since native login started before the attempt is failed, which is 26
     * ticks of the 5000 ms timer.
     */
    private static final int MAX_LOADING_TIME_MILLISECS = 130000;

    /**
     * Wall-clock milliseconds; zero means "not recorded", and resetTimeTrackers puts all five back
     * to zero.
     */
    private long nativeLoginStartTime;
    private long nativeLoginFinishTime;
    private long uuxWebViewLoadStartTime;
    private long uuxWebViewLoadFinishTime;
    private long loginFromNativeCalledTime;

    /**
     * Each holds a constant from the matching nested class and is also used as an index into that
     * class's name array when logging.
     */
    private int uuxWebViewState;
    private int nativeLoginState;
    private int transitionToUUXState;
    private int javaScriptState;

    /**
     * Raw result of reading the page's version through JavaScript;
     * shouldSendPostLoginTransitionEvent overwrites it with a digits-and-dots copy.
     */
    private String uuxVersion;

    private NetworkedWebView uuxWebView;

    /**
     * Read by the timer to decide whether to re-post the loading overlay on each tick.
     */
    private boolean shouldShowLoadingMessage;

    /**
     * Task and timer are always replaced together by startLoginTimer and cleared together by
     * resetloginTimer.
     */
    private TimerTask loginTimerTask;
    private Timer loginTimer;

    private LoginStateController() {
        ObserverBus.getInstance().registerToDefault(this);
    }

    /**
     * First call builds the instance and runs resetAll so every state starts at its initial value
     * before any event arrives.
     */
    public static LoginStateController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginStateController();
            INSTANCE.resetAll();
        }
        return INSTANCE;
    }

    /**
     * All four conditions must hold: native login succeeded, the page reports its full script
     * stack (MOB_LOADED), a web view is attached, and that view is loaded or showing its login
     * page.
     */
    private boolean appIsReadyForLogon() {
        boolean nativeAppReady = this.nativeLoginState == NativeLoginState.LOGIN_COMPLETED_SUCCESSFULLY;
        boolean mobileOnlineReady = this.javaScriptState == JavaScriptState.MOB_LOADED;
        boolean uuxReady = this.uuxWebView != null;
        boolean uuxReadyStates = this.uuxWebViewState == UUXWebViewState.UUX_LOADED || this.uuxWebViewState == UUXWebViewState.UUX_READY_FOR_LOGIN;
        return nativeAppReady && mobileOnlineReady && uuxReady && uuxReadyStates;
    }

    /**
     * Ends a stalled attempt: hides the overlay, clears cached web resources and reload counts so
     * the next try starts fresh, stops the timer and posts a FailedLoginResponseEvent with the
     * localized network-error text.
     */
    private synchronized void failLoadingUUX() {
        Bugsnag.notify(new Exception("failLoadingUUX2"));
        setShouldShowLoadingMessage(false);
        WebResourceCache.getInstance().clearCache();
        WebConnectionReloadCounter.getInstance().resetCounts();
        resetloginTimer();
        String message = MainActivity.getInstance().getApplicationContext()
                .getString(R.string._t_mob_login_network_error);
        ObserverBus.getInstance().postToDefault(new FailedLoginResponseEvent(message));
    }

    /**
     * Posted to the main looper because the metadata reads WebView.getProgress, and WebView
     * methods must run on the UI thread.
     */
    private void leaveBreadcrumb(final String message, final BreadcrumbType breadcrumbType) {
        (new Handler(Looper.getMainLooper())).post(() -> {
            // Metadata is built on the main thread when the post runs, so it reflects the state at
            // that moment rather than when the breadcrumb was requested.
            Map<String, Object> metadata = new HashMap<String, Object>() {
                {
                    this.put("uuxWebViewState",
                            UUXWebViewState.UUX_WEBVIEW_STATES[LoginStateController.this.uuxWebViewState]);
                    if (LoginStateController.this.uuxWebView != null) {
                        this.put("WebViewProgress", LoginStateController.this.uuxWebView.getProgress());
                    }
                    this.put("nativeLoginState",
                            NativeLoginState.NATIVE_LOGIN_STATES[LoginStateController.this.nativeLoginState]);
                    this.put("TransitionState",
                            LoginStateController.TransitionToUUXState.TRANSITION_TO_UUX_STATES
                            [LoginStateController.this.transitionToUUXState]);
                    this.put("javaScriptState",
                            LoginStateController.JavaScriptState.JAVASCRIPT_STATES[LoginStateController.this.javaScriptState]);
                }
            };
            // Login duration is attached only once a finish time exists; for example start 10000
            // and finish 13500 give 3500 / 1000.
            if (LoginStateController.this.nativeLoginFinishTime != 0L) {
                metadata.put("Native logon time", String
                        .valueOf(loadTime(LoginStateController.this.nativeLoginStartTime,
                                LoginStateController.this.nativeLoginFinishTime)));
            }
            Bugsnag.leaveBreadcrumb(message, metadata, breadcrumbType);
        });
    }

    /**
     * Both arguments are epoch milliseconds; the result is reported in seconds.
     */
    private double loadTime(long start, long finish) {
        return (finish - start) / 1000;
    }

    private void logState(String method) {
        String message = "\n\tuuxWebViewState: " + UUXWebViewState.UUX_WEBVIEW_STATES[this.uuxWebViewState]
                + "\n\tnativeLoginState: " + NativeLoginState.NATIVE_LOGIN_STATES[this.nativeLoginState]
                + "\n\ttransitionToUUXState: " + TransitionToUUXState.TRANSITION_TO_UUX_STATES[this.transitionToUUXState];
        Log.d(TAG, method + ":" + message);
    }

    /**
     * Called from several places (native success, login page ready, timer ticks); the readiness
     * check and the removal of the sticky event below keep the web login from being submitted
     * twice with the same event.
     */
    private synchronized void loginFromNativeIfReady() {
        Log.d(TAG, "loginFromNativeIfReady called");
        leaveBreadcrumb("loginFromNativeIfReady called", BreadcrumbType.STATE);
        if (appIsReadyForLogon()) {
            // The LoginEvent is sticky, so a successful native login posted before the page was
            // ready is still available here.
            LoginEvent loginEvent = ObserverBus.getInstance().getStickyEventFromDefault(LoginEvent.class);
            if (loginEvent != null) {
                // Consuming the sticky event means later calls find null and only log, until a new
                // LoginEvent is posted.
                ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
                // Session cookies from the native login are installed for the web view's base URL
                // first; the web login runs only in the completion callback, after the cookies are
                // in place.
                CookieManager.getInstance().setCookie(WebFragment.mWebView.baseUrl, loginEvent.getCookies(), new ValueCallback<Boolean>() {

                    public void onReceiveValue(Boolean value) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                LoginStateController.this.loginFromNativeCalledTime = System.currentTimeMillis();
                                LoginStateController.this.transitionToUUXState = TransitionToUUXState.LOGIN_FROM_NATIVE_CALLED;
                                // The boolean returned by LoginFromNative selects between the
                                // fully-logged-in and login-failed transitions.
                                Boolean LoginSuccess = LoginStateController.this.uuxWebView.LoginFromNative(loginEvent);
                                if (LoginSuccess) {
                                    LoginStateController.this.setUUXFullyLoggedIn();
                                } else {
                                    LoginStateController.this.setUUXLoginFailed();
                                }
                                logState("loginFromNativeIfReady finished with success: " + LoginSuccess);
                            }
                        });
                    }
                });
                // Persists the cookie store; the login itself still waits for the setCookie
                // callback above.
                CookieManager.getInstance().flush();
            } else {
                leaveBreadcrumb("loginFromNativeIfReady called and loginEvent is null", BreadcrumbType.STATE);
                Log.d(TAG, "loginFromNativeIfReady called and loginEvent is null");
            }
        } else {
            leaveBreadcrumb("loginFromNativeIfReady called when not ready", BreadcrumbType.STATE);
            Log.d(TAG, "loginFromNativeIfReady called called when not ready");
        }
    }

    /**
     * Runs on the Timer's background thread every TIMER_DELAY_MILLISECS; anything touching the
     * WebView is posted to the main looper.
     */
    private class LoginTimerTask extends TimerTask {

        /**
         * Counts ticks after native login succeeded; it drives the loading text and starts at zero
         * for each new timer.
         */
        private int loopCountTracker = 0;

        /**
         * Indexed by tick count, so later ticks show increasingly patient wording; the last entry
         * repeats once the count runs past the end.
         */
        private final String[] reloadMessageStings = new String[]{
                "Connecting to online banking, please wait.",
                "Connecting to online banking, please wait.",
                "Loading is taking longer than expected, please wait.",
                "Loading is taking longer than expected, please wait.",
                "Your connection may be slow, but we're going to keep trying",
                "Your connection may be slow, but we're going to keep trying",
                "Your connection may be slow, but we're going to keep trying",
                "We're continuing to try and connect, please continue to wait"};

        LoginTimerTask() {
        }


        /**
         * Returns null before the first counted tick; for example count 2 gives index 2, and count
         * 11 is clamped to index 7.
         */
        private String getReloadMessage() {
            if (this.loopCountTracker <= 0) {
                return null;
            }
            int messageIndex = this.loopCountTracker;
            if (messageIndex >= this.reloadMessageStings.length) {
                messageIndex = this.reloadMessageStings.length - 1;
            }

            return "Loading ...\n\n" + this.reloadMessageStings[messageIndex];
        }

        /**
         * Only after native login succeeded does a tick probe the page; the timeout and
         * loading-message part below runs on every tick.
         */
        @Override
        public void run() {
            // checkUUX answers asynchronously, so the javaScriptState tested a few lines below is
            // the answer from an earlier tick, not this one.
            if (nativeLoginState == NativeLoginState.LOGIN_COMPLETED_SUCCESSFULLY) {
                checkUUX();
                this.loopCountTracker++;
                // A view that exists but is not UNINITIALIZED is either loading or loaded; login
                // is attempted only when the scripts are fully present.
                if (uuxWebViewState != UUXWebViewState.UNINITIALIZED && uuxWebView != null) {
                    Log.d(TAG, "UUX is loaded or ready for login.  Current state: " + uuxWebViewState);
                    leaveBreadcrumb("UUX is loaded or ready for login", BreadcrumbType.STATE);
                    if (javaScriptState == JavaScriptState.MOB_LOADED) {
                        (new Handler(Looper.getMainLooper())).post(() -> loginFromNativeIfReady());
                    } else {
                        (new Handler(Looper.getMainLooper())).post(() -> {
                            // Progress 100 means the page finished loading but the scripts never
                            // reached MOB_LOADED, so the view is reset and reloaded, subject to
                            // the reload counter.
                            if (uuxWebView.getProgress() == 100) {
                                leaveBreadcrumb("WebView finished loading, but UUX did not initialize", BreadcrumbType.STATE);
                                resetAndReloadUUXWebView();
                            }

                        });
                    }
                } else {
                    Log.d(TAG, "UUX WebView is not initialized");
                    Bugsnag.notify(new Exception("UUX WebView is not initialized"));
                }
            }

            // The limit is counted from nativeLoginStartTime, which is set when native
            // login starts. Once it passes, every later tick calls failLoadingUUX again until the
            // timer is cancelled.
            if (System.currentTimeMillis() - nativeLoginStartTime > MAX_LOADING_TIME_MILLISECS) {
                leaveBreadcrumb("UUX failed to load and timing out.", BreadcrumbType.STATE);
                failLoadingUUX();
            } else if (shouldShowLoadingMessage) {
                (new Handler(Looper.getMainLooper())).post(() -> ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(true, getReloadMessage())));
            }

            // Logs all three tracked states once per tick for debugging.
            logState("TimerTask");
        }

    }

    /**
     * Probes which page globals exist and stores the depth reached in javaScriptState; the
     * script's results 1 to 4 line up with the JavaScriptState constants.
     */
    private void checkUUX() {
        ValueCallback<String> callback = new ValueCallback<String>() {
            public void onReceiveValue(String value) {
                // evaluateJavascript hands back the script's result as a string, so "null", "0" or
                // a missing value all mean the probe failed or the script threw.
                if (value != null && !value.contentEquals("null") && !value.contentEquals("0")) {
                    if (value.contentEquals("1")) {
                        javaScriptState = JavaScriptState.NO_JAVA_SCRIPT_LOADED;
                    } else if (value.contentEquals("2")) {
                        javaScriptState = JavaScriptState.NGAM_LOADED;
                    } else if (value.contentEquals("3")) {
                        javaScriptState = JavaScriptState.WEDGE_LOADED;
                    } else {
                        // Any other non-null result, in practice "4", is treated as the full stack
                        // being present.
                        javaScriptState = JavaScriptState.MOB_LOADED;
                    }
                } else {
                    javaScriptState = JavaScriptState.JAVA_SCRIPT_CRASHED;
                }
                (new Handler(Looper.getMainLooper())).post(() -> {
                    Log.d(TAG, "Got JavaScript State: " + JavaScriptState.JAVASCRIPT_STATES[javaScriptState]);
                    Log.d(TAG, "Got webview state: " + UUXWebViewState.UUX_WEBVIEW_STATES[uuxWebViewState]);
                });
            }
        };
        // Without an attached web view nothing is evaluated and javaScriptState keeps its previous
        // value.
        if (uuxWebView != null) {
            (new Handler(Looper.getMainLooper())).post(() -> {
                // Checks for nested globals one level at a time, raising uuxState from 1 up to 4;
                // an exception sets 0.
                String javascript = "(function(c) {    var uuxState = 1;    try {        if( typeof(Ngam) != typeof(Undefined) ) {            uuxState = 2;           if( typeof(wedgeIntegrationController) != typeof(Undefined) ) {               uuxState =  3;               if( typeof(uuxIntegrationController) != typeof(Undefined) ) {                       uuxState = 4;               }           }       }   } catch (exception) {        uuxState = 0   } return uuxState; })();";
                uuxWebView.evaluateJavascript(javascript, callback);
            });
        }

    }

    /**
     * Returns the states to their starting values before reloading so the timer does not act on
     * results from the previous page.
     */
    private synchronized void resetAndReloadUUXWebView() {
        uuxWebViewState = UUXWebViewState.UNINITIALIZED;
        transitionToUUXState = TransitionToUUXState.WAITING_FOR_LOGIN;
        javaScriptState = JavaScriptState.NO_JAVA_SCRIPT_LOADED;
        // The reload counter, keyed by base URL, limits retries; once it refuses, the attempt
        // fails instead of looping forever.
        if (WebConnectionReloadCounter.getInstance().shouldReload(uuxWebView.baseUrl)) {
            WebConnectionReloadCounter.getInstance().logReload(uuxWebView.baseUrl);
            startLoadingUUX();
        } else {
            failLoadingUUX();
        }
    }

    /**
     * Zeroing the start time also means a later timer tick measures the timeout from epoch zero,
     * so the timer is normally reset together with these fields.
     */
    private synchronized void resetTimeTrackers() {
        nativeLoginStartTime = 0L;
        nativeLoginFinishTime = 0L;
        uuxWebViewLoadStartTime = 0L;
        uuxWebViewLoadFinishTime = 0L;
        loginFromNativeCalledTime = 0L;
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both objects are dropped and
     * startLoginTimer builds new ones.
     */
    private synchronized void resetloginTimer() {
        if (this.loginTimerTask != null) {
            this.loginTimerTask.cancel();
        }
        if (this.loginTimer != null) {
            this.loginTimer.cancel();
            this.loginTimer.purge();
        }
        // Nulling the fields lets later calls treat the timer as absent instead of cancelling
        // again.
        this.loginTimerTask = null;
        this.loginTimer = null;
    }

    /**
     * Logs the user out of the tracked session and notifies analytics and SDK modules.
     */
    private synchronized void setLoggedOff() {
        // Acts only if a web login has been attempted; a second logoff, or one before any login,
        // does nothing.
        if (this.transitionToUUXState != TransitionToUUXState.WAITING_FOR_LOGIN) {
            this.nativeLoginState = NativeLoginState.WAITING_TO_LOGIN;
            this.uuxWebViewState = UUXWebViewState.INITIALIZED;
            this.transitionToUUXState = TransitionToUUXState.WAITING_FOR_LOGIN;
            resetTimeTrackers();
            resetloginTimer();
            // Drops session cookies so the next web login starts without the old native cookies.
            CookieManager.getInstance().removeSessionCookies(null);
            AnalyticsTracker.getInstance().logEvent("logout", null);
            leaveBreadcrumb("logout", BreadcrumbType.STATE);
            logState("setLoggedOff");
            SdkModuleStore.INSTANCE.lifeCycleModuleOnLogout();
        }
    }

    private boolean shouldSendPostLoginTransitionEvent() {
        boolean shouldSend = false;
        if (this.uuxVersion != null) {
            this.uuxVersion = this.uuxVersion.replaceAll("[^0-9\\.]", "");
            String[] pieceMealVersion = this.uuxVersion.split("\\.");
            // Fewer than four numeric parts cannot be compared, so the event is sent anyway.
            if (pieceMealVersion.length >= 4) {
                int major = Integer.parseInt(pieceMealVersion[0]);

                // later parts are only parsed when the earlier ones don't decide
                shouldSend = major < 4
                        || major == 4 && Integer.parseInt(pieceMealVersion[1]) < 4
                        || major == 4 && Integer.parseInt(pieceMealVersion[1]) == 4
                        && Integer.parseInt(pieceMealVersion[2]) == 0 && Integer.parseInt(pieceMealVersion[3]) < 120;
            } else {
                shouldSend = true;
            }
        } else {
            // With no version read yet, the event is not sent and the condition is reported to
            // Bugsnag.
            Bugsnag.notify(new Exception("uuxVersion string is null"));
        }
        return shouldSend;
    }

    /**
     * Any running timer is discarded first, so only one ticking task exists at a time.
     */
    private synchronized void startLoginTimer() {
        resetloginTimer();
        this.loginTimer = new Timer(TAG, true);
        this.loginTimerTask = new LoginTimerTask();
        // Daemon timer thread (named after TAG); first tick at 0 ms, then every 5000 ms.
        this.loginTimer.schedule(this.loginTimerTask, 0L, TIMER_DELAY_MILLISECS);
    }

    /**
     * Entry point for a new native login attempt, reached from a LOGGING_IN event.
     */
    public synchronized void setNativeLoginStarted() {
        setShouldShowLoadingMessage(true);
        // The start time is recorded before the timer starts, because the timeout check on the
        // first tick measures from it.
        this.nativeLoginStartTime = System.currentTimeMillis();
        this.nativeLoginState = NativeLoginState.LOGIN_SUBMITTED;
        startLoginTimer();
        leaveBreadcrumb("Native Logon Started", BreadcrumbType.STATE);
        logState("setNativeLoginStarted");
    }

    /**
     * Relies on the numeric order of UUXWebViewState: UUX_LOADED (3) and UUX_READY_FOR_LOGIN (4)
     * both count as loaded.
     */
    public boolean isUUXLoaded() {
        return uuxWebViewState >= UUXWebViewState.UUX_LOADED;
    }

    /**
     * Bus handler that maps each LoginEvent action to a state transition; actions not listed are
     * ignored.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        switch (event.getAction()) {
            case SUCCESS:
                setNativeLoginSuccess();
                break;
            case FAILED:
            case EASY_SOLUTIONS_BLOCKED:
                setNativeLoginFailed();
                break;
            case LOGGING_IN:
                setNativeLoginStarted();
                break;
            case LOGGEDOFF:
                setLoggedOff();
                break;

        }
    }

    /**
     * Puts every state, the time fields and the timer back to their starting values; the attached
     * web view and version are kept.
     */
    public synchronized void resetAll() {
        this.uuxWebViewState = UUXWebViewState.UNINITIALIZED;
        this.nativeLoginState = NativeLoginState.WAITING_TO_LOGIN;
        this.transitionToUUXState = TransitionToUUXState.WAITING_FOR_LOGIN;
        this.javaScriptState = JavaScriptState.NO_JAVA_SCRIPT_LOADED;
        setShouldShowLoadingMessage(true);
        resetTimeTrackers();
        resetloginTimer();
    }

    /**
     * Returns native state to WAITING_TO_LOGIN so appIsReadyForLogon stays false, stops the timer
     * and tells SDK modules authentication failed.
     */
    public synchronized void setNativeLoginFailed() {
        Bugsnag.notify(new Exception("NativeLoginFailed"));
        nativeLoginFinishTime = System.currentTimeMillis();
        setShouldShowLoadingMessage(false);
        nativeLoginState = NativeLoginState.WAITING_TO_LOGIN;
        resetloginTimer();
        leaveBreadcrumb("NativeLoginCompletedWithFailure", BreadcrumbType.STATE);
        logState("setNativeLoginFailed");
        SdkModuleStore.INSTANCE.lifeCycleModuleOnUserAuthFailed("");
    }

    /**
     * The timer keeps running after this, so later ticks can still trigger the web login if the
     * page is not ready yet.
     */
    public synchronized void setNativeLoginSuccess() {
        this.nativeLoginFinishTime = System.currentTimeMillis();
        this.nativeLoginState = NativeLoginState.LOGIN_COMPLETED_SUCCESSFULLY;
        leaveBreadcrumb("nativeLoginCompletedSuccessfully", BreadcrumbType.STATE);
        (new Handler(Looper.getMainLooper())).post(() -> {
            // Attempts the web login right away in case the page already finished loading.
            loginFromNativeIfReady();
        });
        logState("setNativeLoginSuccess");
    }

    /**
     * Passing false hides the overlay immediately; passing true only sets the flag, and the timer
     * shows the overlay on its next tick.
     */
    public void setShouldShowLoadingMessage(Boolean showLoadingMessage) {
        shouldShowLoadingMessage = showLoadingMessage;
        // The ShowLoadingEvent is posted from the main thread so subscribers receive it there.
        if (!showLoadingMessage) {
            (new Handler(Looper.getMainLooper()))
                    .post(() -> ObserverBus.getInstance().postToDefault(new ShowLoadingEvent(false)));
        }

    }

    /**
     * Marks the web login as succeeded, hides the overlay and stops the timer, which ends the
     * polling and the timeout.
     */
    public synchronized void setUUXFullyLoggedIn() {
        this.transitionToUUXState = TransitionToUUXState.UUX_FULLY_LOGGED_IN;
        setShouldShowLoadingMessage(false);
        leaveBreadcrumb("uuxLoginCompletedSuccessfully", BreadcrumbType.STATE);
        resetloginTimer();
        logState("setUUXFullyLoggedIn");
    }

    /**
     * Called when the page shows its login form; it marks the view ready and immediately tries the
     * native-to-web login.
     */
    public synchronized void setUUXLoadedLoginPage() {
        leaveBreadcrumb("uuxFirstLaunchFinishedLoading", BreadcrumbType.STATE);
        this.uuxWebViewState = UUXWebViewState.UUX_READY_FOR_LOGIN;
        this.transitionToUUXState = TransitionToUUXState.WAITING_FOR_LOGIN;
        // Reads the page version asynchronously; it is needed later by
        // shouldSendPostLoginTransitionEvent when the landing page is reached.
        getUUXVersion();
        // Reads the page's CDN base URL; the surrounding quotes of the JavaScript string result
        // are removed, and a "null" result leaves the cache setting unchanged.
        ObserverBus.getInstance()
                .postToDefault(new RunJavascriptEvent("(function(){ return Q2_CONFIG[\"cdnBaseUrl\"] })()", response -> {
                    String scrubResponse = response.replace("\"", "");
                    if (!scrubResponse.equalsIgnoreCase("null")) {
                        WebResourceCache.getInstance().setCdnURL(scrubResponse);
                    }

                }));
        (new Handler(Looper.getMainLooper())).post(() -> {
            // Deferred to the main looper, so it runs after this synchronized method returns.
            loginFromNativeIfReady();
        });
        SdkModuleStore.INSTANCE.lifeCycleModuleOnUuxLoaded();
        logState("setUUXLoadedLoginPage");
    }

    /**
     * Records the failed web login; the timer is left running, so the timeout can still end the
     * attempt.
     */
    public synchronized void setUUXLoginFailed() {
        this.transitionToUUXState = TransitionToUUXState.UUX_LOGIN_FAILED;
        leaveBreadcrumb("UUX Logon Failed", BreadcrumbType.STATE);
        logState("setUUXLoginFailed");
    }

    /**
     * Called when the page reaches its landing view; the state change and breadcrumb happen only
     * the first time, while the notifications below run on every call.
     */
    public synchronized void setUUXReachedLanding() {
        long landingReachedTime = System.currentTimeMillis();
        // Guards against repeated landing calls logging the transition more than once.
        if (this.transitionToUUXState != TransitionToUUXState.UUX_REACHED_LANDING) {
            String landingLoadTime = String.valueOf(loadTime(loginFromNativeCalledTime, landingReachedTime));
            leaveBreadcrumb("uuxLoadedLandingPage", BreadcrumbType.STATE);
            this.transitionToUUXState = TransitionToUUXState.UUX_REACHED_LANDING;
            logState("setUUXReachedLanding");
        }
        // Stops the timer and clears the timing fields so no later tick can time out a session
        // that has already landed.
        SdkModuleStore.INSTANCE.lifeCycleModuleOnLandingPageReached();
        resetTimeTrackers();
        resetloginTimer();
        if (shouldSendPostLoginTransitionEvent()) {
            ObserverBus.getInstance()
                    .postToDefault(new RunJavascriptEvent("__MOB.util.throwEvent(\"PostLoginTransition\", \"{}\");"));
        }
    }

    /**
     * Called once the page scripts have loaded; a successful load resets the reload counter for
     * future retries.
     */
    public synchronized void setUuxLoaded() {
        this.uuxWebViewLoadFinishTime = System.currentTimeMillis();
        if (this.uuxWebView != null) {
            UUXLifeCycle.getInstance().setJavascriptLoadedFully(true);
            String uuxJavaScriptLoadTime = String.valueOf(loadTime(this.uuxWebViewLoadStartTime, this.uuxWebViewLoadFinishTime));
            leaveBreadcrumb("uuxJavascriptLoadedSuccessfully", BreadcrumbType.STATE);
        }
        WebConnectionReloadCounter.getInstance().resetCounts();
        // Never moves the state back from UUX_READY_FOR_LOGIN to UUX_LOADED, since the login page
        // may report first.
        if (this.uuxWebViewState != UUXWebViewState.UUX_READY_FOR_LOGIN) {
            this.uuxWebViewState = UUXWebViewState.UUX_LOADED;
        }
        logState("setUuxLoaded");
    }

    /**
     * Attaches or detaches the web view; passing null puts the view state back to UNINITIALIZED so
     * readiness checks fail.
     */
    public synchronized void setUuxWebViewInitialized(NetworkedWebView webView) {
        this.uuxWebView = webView;
        if(webView == null) {
            this.uuxWebViewState = UUXWebViewState.UNINITIALIZED;
        } else {
            this.uuxWebViewState = UUXWebViewState.INITIALIZED;
        }
        leaveBreadcrumb("UUX WebView Initialized", BreadcrumbType.STATE);
        logState("setUuxWebViewInitialized");
    }

    /**
     * Restarts loading of the attached view at its base URL; with no view it only reports the
     * problem.
     */
    public synchronized void startLoadingUUX() {
        Log.d(TAG, "startLoadingUUX");
        if (this.uuxWebView != null) {
            Log.d(TAG, "webview does not = null");
            this.uuxWebViewState = UUXWebViewState.LOADING_STARTED;
            (new Handler(Looper.getMainLooper())).post(() -> {
                // The view is stopped and emptied with about:blank before the real load, and the
                // load start time is taken just before it for the load-time breadcrumb.
                uuxWebView.stopLoading();
                uuxWebView.loadUrl("about:blank");
                uuxWebViewLoadStartTime = System.currentTimeMillis();
                uuxWebView.loadUrl(uuxWebView.baseUrl);
            });
        } else {
            Log.d(TAG, "webview is null");
            Bugsnag.notify(new Exception("startLoadingUUX called and webview is null"));
        }

        leaveBreadcrumb("startLoadingUUX called", BreadcrumbType.STATE);
        logState("startLoadingUUX");
    }

    /**
     * True only after setUUXReachedLanding and until a logoff or reset changes the transition
     * state.
     */
    public boolean uuxHasReachedLanding() {
        return transitionToUUXState == TransitionToUUXState.UUX_REACHED_LANDING;
    }

    /**
     * Result of the page probe in checkUUX; the constants match the values the probe script
     * returns.
     */
    private static class JavaScriptState {
        public static final int JAVA_SCRIPT_CRASHED = 0;
        public static final int NO_JAVA_SCRIPT_LOADED = 1;
        public static final int NGAM_LOADED = 2;
        public static final int WEDGE_LOADED = 3;
        public static final int MOB_LOADED = 4;

        public static final String[] JAVASCRIPT_STATES = new String[]{
                "Javascript Crashed",
                "No Javascript Loaded",
                "NGAM Loaded",
                "Wedge Loaded",
                "Login Loaded",
                "UUX Running"};

        private JavaScriptState() {
        }
    }

    /**
     * Progress of the native sign-in; only LOGIN_COMPLETED_SUCCESSFULLY lets the timer probe the
     * page.
     */
    private static class NativeLoginState {
        public static final int WAITING_TO_LOGIN = 0;
        public static final int LOGIN_SUBMITTED = 1;
        public static final int LOGIN_COMPLETED_SUCCESSFULLY = 2;

        public static final String[] NATIVE_LOGIN_STATES = new String[]{
                "Waiting To Login",
                "Login Submitted",
                "Login Completed Successfully"};

        private NativeLoginState() {
        }
    }

    /**
     * Progress of the web login after native login; the value indexes TRANSITION_TO_UUX_STATES
     * when logging.
     */
    private static class TransitionToUUXState {
        public static final int WAITING_FOR_LOGIN = 0;
        public static final int LOGIN_FROM_NATIVE_CALLED = 1;
        public static final int UUX_FULLY_LOGGED_IN = 2;
        public static final int UUX_REACHED_LANDING = 3;
        public static final int UUX_LOGIN_FAILED = 4;

        public static final String[] TRANSITION_TO_UUX_STATES = new String[]{
                "Waiting For Login",
                "Login From Native Called",
                "UUX Fully Logged In",
                "UUX Reached Landing",
                "UUX Login Failed"};

        private TransitionToUUXState() {
        }

    }

    /**
     * Lifecycle of the attached web view; the values are ordered so isUUXLoaded can compare with
     * >=.
     */
    private static class UUXWebViewState {
        public static final int UNINITIALIZED = 0;
        public static final int INITIALIZED = 1;
        public static final int LOADING_STARTED = 2;
        public static final int UUX_LOADED = 3;
        public static final int UUX_READY_FOR_LOGIN = 4;

        public static final String[] UUX_WEBVIEW_STATES = new String[]{
                "Uninitialized",
                "Initialized", "Loading Started",
                "UUX Loaded",
                "UUX Ready For Login"};

        private UUXWebViewState() {
        }
    }

    /**
     * Reads the page's configured version into uuxVersion; the result arrives later through the
     * callback.
     */
    private void getUUXVersion() {

        ValueCallback<String> valueCallback = new ValueCallback<String>() {
            public void onReceiveValue(String value) {
                if (value != null && !value.contentEquals("null")) {
                    uuxVersion = value;
                } else {
                    uuxVersion = "0.0.0.0";
                }
                (new Handler(Looper.getMainLooper())).post(() -> Log.d(TAG, "UUX Version: " + uuxVersion));
            }
        };
        // With no attached view the version is not read and uuxVersion keeps its previous value.
        if (uuxWebView != null) {
            (new Handler(Looper.getMainLooper())).post(() -> {
                String javaScript = "(function(c) {  return Q2_CONFIG.version; })();";
                uuxWebView.evaluateJavascript(javaScript, valueCallback);
            });
        }

    }

}
