package com.q2.app.core.ui;

import static org.robolectric.Shadows.shadowOf;

import com.q2.app.core.TestApp;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.AppEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.online.WebFragment;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

/**
 * The online-banking page in the app's WebView. No page runs under Robolectric, so it is driven as
 * the page reports itself: the routes it finishes loading (WebUiClient) and its answer to the
 * app's script probes; what the app asks of it is the script it evaluates.
 */
public final class UuxPage {
    private UuxPage() {
    }

    public static ShadowWebView web() {
        return shadowOf(WebFragment.mWebView);
    }

    public static String lastScript() {
        String script = web().getLastEvaluatedJavascript();
        // Null, before any script ran, becomes "" so callers can use contains and startsWith.
        return script == null ? "" : script;
    }

    /** The page finishes loading one of its routes, e.g. "login" or "landingpage". */
    public static void shows(String route) {
        // The page reports routes as fragments of its base URL.
        web().getWebViewClient().onPageFinished(WebFragment.mWebView, WebFragment.mWebView.baseUrl + "#/" + route);
    }

    /**
     * Takes the native login over as the page does: its scripts answer the app's probe (sent on the
     * login timer, every 5 s), it reports its login route, receives window.loginFromNative and
     * lands. Returns the script the app ran for the login.
     */
    public static String logsIn() {
        // The probe goes out only on the 5 s login timer, so this waits on the real clock with
        // room for more than two ticks.
        waitFor(() -> lastScript().contains("uuxState"), 12000);
        // The page's answer to the probe; with it the app goes on to the login.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("4");
        shows("login");
        TestApp.await(() -> lastScript().startsWith("window.loginFromNative("));
        String login = lastScript();
        // Landing completes the login on the page's side.
        shows("landingpage");
        return login;
    }

    /** The native login's result while the page has not taken it yet. */
    public static LoginEvent nativeLogin() {
        return ObserverBus.getInstance().getStickyEventFromDefault(LoginEvent.class);
    }

    /** What a process end clears: the bus's sticky login and enrolment events. */
    public static void clear() {
        ObserverBus.getInstance().removeStickEventFromDefault(LoginEvent.class);
        ObserverBus.getInstance().removeStickEventFromDefault(AppEvent.class);
    }

    /**
     * Idles the main looper every 20 ms while the timer and network run in real time; fails after
     * millis.
     */
    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
