package com.q2.app.core.online;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.q2.app.core.events.ObserverBus;
import com.q2.module_interfaces.BaseExtension;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The web page's side of the container, which Robolectric's WebView does not run: it calls the
 * app's JavaScript interfaces as the page's scripts do, tells the WebView client what a real
 * WebView would, and reads back the JavaScript the app evaluates in the page.
 */
public final class WebPage {
    /**
     * Never reset, so callback names stay unique across tests in the same run.
     */
    private static int calls;

    private WebPage() {
    }

    public static NetworkedWebView view() {
        return WebFragment.mWebView;
    }

    public static WebViewClient client() {
        return shadowOf(view()).getWebViewClient();
    }

    @SuppressWarnings("unchecked")
    public static <T> T extension(String name) {
        return (T) shadowOf(view()).getJavascriptInterface("__container__" + name);
    }

    /** A callback source unique to one call, so its answer can be told from earlier ones. */
    public static String callback() {
        // The second call gives "function (r) { window.reply2 = r; }".
        return "function (r) { window.reply" + (++calls) + " = r; }";
    }

    /** window.__container__<name>.msg(message, callback); returns the app's answer. */
    public static Object send(String name, String message) throws JSONException {
        String callback = callback();
        ((BaseExtension) extension(name)).msg(message, callback);
        return answer(callback);
    }

    /**
     * What the app handed to the callback once the main looper has run: a String or a Boolean, or
     * null when it has not answered it.
     */
    public static Object answer(String callback) throws JSONException {
        ShadowLooper.idleMainLooper();
        String script = shadowOf(view()).getLastEvaluatedJavascript();
        // The wrapper the app evaluates around each callback.
        String head = "(function() { var callback = " + callback + ";callback(";
        // Only the last evaluated script is read, so a later evaluation hides an earlier answer.
        if (script == null || !script.startsWith(head)) {
            return null;
        }
        // Strips the 6-character ");})()" tail. JSONTokener gives a String for a quoted value and
        // a Boolean for true or false.
        return new JSONTokener(script.substring(head.length(), script.length() - ");})()".length())).nextValue();
    }

    /** The WebView finished loading the base page at this route. */
    public static void finish(String route) {
        // Routes follow "#/" on the base URL, as in "…#/login".
        client().onPageFinished(view(), view().baseUrl + "#/" + route);
        ShadowLooper.idleMainLooper();
    }

    public static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Records every event posted on the app's bus while open. */
    public static final class Events implements AutoCloseable {
        /**
         * Events can be added while last() walks the list. Both hold the list's lock.
         */
        public final List<Object> posted = Collections.synchronizedList(new ArrayList<>());

        public Events() {
            ObserverBus.getInstance().registerToDefault(this);
        }

        /**
         * Subscribed to Object, so every event posted on the default bus is recorded.
         */
        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }

        /**
         * Returns the newest event of the type, or null if none was posted.
         */
        public <T> T last(Class<T> type) {
            synchronized (posted) {
                for (int i = posted.size() - 1; i >= 0; i--) {
                    if (type.isInstance(posted.get(i))) {
                        return type.cast(posted.get(i));
                    }
                }
            }
            return null;
        }

        /**
         * Use in try-with-resources so the recorder leaves the bus when the test ends.
         */
        @Override
        public void close() {
            ObserverBus.getInstance().unregisterFromDefault(this);
        }
    }
}
