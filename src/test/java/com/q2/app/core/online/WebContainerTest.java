/*
 * Checks the app's web container on Robolectric's WebView, which runs no page: WebPage calls the
 * interfaces and client callbacks a real page and WebView would. Each test starts MainActivity
 * through TestApp.launch and closes it at the end. The tests cover the start URL, switching
 * between login and web by route, retries of the base page, links handed to other apps, rewriting
 * of uux links, plugin scripts served from assets, disk caching of resources, downloads and
 * printing, and file uploads. Two shadows replace print spooling and the parsing of file-chooser
 * results, so those paths run without the system services.
 */
package com.q2.app.core.online;

import static com.q2.app.core.online.WebPage.client;
import static com.q2.app.core.online.WebPage.request;
import static com.q2.app.core.online.WebPage.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Q2PrintAdapter;
import com.q2.app.core.web.EventsExtension;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The web container: loading, navigation, retries, links, scripts, cache, downloads, uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebContainerTest.PrintSpooler.class, WebContainerTest.WebViewFileChooser.class})
public class WebContainerTest {
    private static final String BASE = StubBankServer.BASE_URL;
    // The start URL is the server base plus the page and the query the app builds from its
    // settings. Several tests compare against this exact string.
    private static final String PAGE = BASE + "/index.html?fw=1.0&target=android&cversion=1.0.0&native=login,menu,mrdc,push,rate";

    /** The system print spooler: keeps the jobs the app hands to the print framework. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * The list is static and never cleared, so the print test compares sizes before and after
         * instead of relying on absolute counts.
         */
        static final List<PrintDocumentAdapter> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(adapter);
            return null;
        }
    }

    /** The WebView's reading of a file chooser's result, which needs the WebView's provider. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class WebViewFileChooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    public void initializeLoadsTheBaseUrlBuiltFromSettings() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            assertEquals(PAGE, shadowOf(view()).getLastLoadedUrl());
            // The empty name resolves to the interface registered as plain __container__, which is
            // the web fragment itself.
            assertEquals(app.get().webFrag, WebPage.extension(""));
            assertTrue(view().getSettings().getJavaScriptEnabled());
        }
    }

    @Test
    public void pageNavigationMovesTheAppBetweenLoginAndWeb() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // finish reports the base page at a route. The landingpage route shows the web
            // fragment and removes the fragment tagged initial.
            WebPage.finish("landingpage");
            assertTrue(activity.webFrag.isVisible());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("initial"));

            // The login route hides the web fragment and shows the native sign-in screen again.
            WebPage.finish("login");
            assertFalse(activity.webFrag.isVisible());
            assertTrue(activity.findViewById(R.id.login_main_btn_sign_in).isShown());
        }
    }

    @Test
    public void failedBasePageIsReloadedWhileTheCounterAllows() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The WebView shows its error page after each failure.
            String error = BASE + "/error.html";
            // loadingStop reports a loaded page, which resets the retry counter before the loop
            // starts.
            EventsExtension events = WebPage.extension("events");
            events.loadingStop();
            // Each failure of the base URL reloads it within the two seconds the looper is
            // advanced. Attempts 1 to 3 reload PAGE, and the fourth leaves the error page, so
            // three retries are allowed.
            for (int attempt = 1; attempt <= 4; attempt++) {
                view().loadUrl(error);
                client().onReceivedError(view(), WebViewClient.ERROR_CONNECT, "unreachable", PAGE);
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                assertEquals(attempt <= 3 ? PAGE : error, shadowOf(view()).getLastLoadedUrl());
            }
            // A page that loads gives the retries back; other URLs are never retried.
            events.loadingStop();
            // A failure on any other URL is not retried even when retries are available, and the
            // error page stays loaded.
            client().onReceivedError(view(), WebViewClient.ERROR_CONNECT, "unreachable", BASE + "/other.html");
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(error, shadowOf(view()).getLastLoadedUrl());
            // A timeout on the base page is retried just like a connect error.
            client().onReceivedError(view(), WebViewClient.ERROR_TIMEOUT, "slow", PAGE);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(PAGE, shadowOf(view()).getLastLoadedUrl());
        }
    }

    @Test
    public void nonWebLinksGoToOtherApps() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            ShadowActivity activity = shadowOf(app.get());
            // True keeps the WebView from loading the link, and the app starts an intent instead.
            assertTrue(client().shouldOverrideUrlLoading(view(), "tel:5555550100"));
            Intent dial = activity.getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:5555550100", dial.getDataString());

            // Each pair is a link and the data its intent should carry. mailto and geo pass
            // unchanged, while market is rewritten to the https store page with the same path and
            // query.
            String[][] views = {{"mailto:help@bank.test", "mailto:help@bank.test"}, {"geo:30.2,-97.7", "geo:30.2,-97.7"},
                    {"market://play.google.com/store/apps/details?id=x", "https://play.google.com/store/apps/details?id=x"}};
            for (String[] link : views) {
                assertTrue(client().shouldOverrideUrlLoading(view(), link[0]));
                Intent intent = activity.getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(link[1], intent.getDataString());
            }

            // For sms, the number and the body query move into extras instead of staying in the
            // data.
            assertTrue(client().shouldOverrideUrlLoading(view(), "sms:5555550100?body=Hello"));
            Intent sms = activity.getNextStartedActivity();
            assertEquals("5555550100", sms.getStringExtra("address"));
            assertEquals("Hello", sms.getStringExtra("sms_body"));

            // An app link of an app that isn't installed offers the Play Store.
            client().onPageFinished(view(), "intent://com.bank.wallet?card=1");
            ShadowLooper.idleMainLooper();
            assertEquals("Warning", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

            // Links to the server's own http pages load in the WebView and start no activity.
            assertFalse(client().shouldOverrideUrlLoading(view(), BASE + "/help.html"));
            assertNull(activity.getNextStartedActivity());
        }
    }

    @Test
    public void uuxLinksGetTheMobileParameters() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // The rewrite puts the start page's query between the path and the fragment.
            String mobile = BASE + "/uux.aspx?fw=1.0&target=android&cversion=1.0.0&native=login,menu,mrdc,push,rate#/transfers";
            assertTrue(client().shouldOverrideUrlLoading(view(), BASE + "/uux.aspx#/transfers"));
            assertEquals(mobile, shadowOf(view()).getLastLoadedUrl());
            // A link that already has the parameters is left alone, so the rewrite cannot loop.
            assertFalse(client().shouldOverrideUrlLoading(view(), mobile));
        }
    }

    @Test
    public void pluginScriptsAreServedFromAssets() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            // plugins.js is answered from the container.js asset, with a wildcard CORS header.
            WebResourceResponse script = client().shouldInterceptRequest(view(), request(BASE + "/android-plugins/1.0/plugins.js", "GET"));
            assertEquals("application/javascript", script.getMimeType());
            assertEquals("*", script.getResponseHeaders().get("Access-Control-Allow-Origin"));
            String served = new String(script.getData().readAllBytes());
            try (InputStream asset = app.get().getAssets().open("android-plugins/container.js")) {
                // The served script is the asset plus one trailing newline.
                assertEquals(new String(asset.readAllBytes()) + "\n", served);
            }
        }
    }

    @Test
    public void webResourcesAreCachedOnDisk() throws Exception {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            String logo = BASE + "/assets/login-portrait.png";
            // The first request is fetched and cached, and the second comes from disk as
            // image/png. The server's log shows the path was requested only once.
            byte[] first = client().shouldInterceptRequest(view(), request(logo, "GET")).getData().readAllBytes();
            WebResourceResponse second = client().shouldInterceptRequest(view(), request(logo, "GET"));
            assertEquals("image/png", second.getMimeType());
            assertArrayEquals(first, second.getData().readAllBytes());
            assertTrue(first.length > 0);
            assertEquals(1, StubBankServer.requests().stream().filter(r -> r.path.equals("/assets/login-portrait.png")).count());

            // Queries, other methods, other hosts and other file types load as usual.
            assertNull(client().shouldInterceptRequest(view(), request(logo + "?v=2", "GET")));
            // A null response lets the WebView load the request itself. Each of these requests
            // fails one caching condition: query, method, host or file type.
            assertNull(client().shouldInterceptRequest(view(), request(logo, "POST")));
            assertNull(client().shouldInterceptRequest(view(), request("http://127.0.0.2/assets/a.png", "GET")));
            assertNull(client().shouldInterceptRequest(view(), request(BASE + "/statement.pdf", "GET")));
        }
    }

    @Test
    public void downloadsAreSavedAndContentPdfsPrinted() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            WebPage.finish("landingpage");
            // A popup that only held the download closes.
            WebView popup = openPopup();
            // The listener belongs to the popup, and the file goes to DownloadManager with its URL
            // and MIME type.
            shadowOf(popup).getDownloadListener().onDownloadStart(BASE + "/statements/march.csv", "agent",
                    "attachment; filename=march.csv", "text/csv", 120);
            ShadowLooper.idleMainLooper();
            DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Takes the newest queued request by index, which is the count minus one.
            DownloadManager.Request saved = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
            assertEquals(BASE + "/statements/march.csv", shadowOf(saved).getUri().toString());
            assertEquals("text/csv", shadowOf(saved).getMimeType());
            // The popup is destroyed once its download starts, and the view with id bnv stays
            // hidden.
            assertTrue(shadowOf(popup).wasDestroyCalled());
            assertFalse(activity.findViewById(R.id.bnv).isShown());

            int printed = PrintSpooler.jobs.size();
            // A PDF at a content URI is not downloaded. It goes to the print framework through the
            // app's print adapter and shows up as exactly one new job.
            shadowOf(view()).getDownloadListener().onDownloadStart("content://com.bank.docs/statement.pdf", "agent",
                    null, "application/pdf", 2048);
            assertEquals(printed + 1, PrintSpooler.jobs.size());
            assertTrue(PrintSpooler.jobs.get(printed) instanceof Q2PrintAdapter);
        }
    }

    @Test
    public void fileChosenForAnUploadReachesThePage() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // With camera permission granted, showing the chooser starts an activity for a result
            // right away.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            List<Uri[]> chosen = new ArrayList<>();
            ValueCallback<Uri[]> upload = chosen::add;
            // True tells the WebView that the app takes over the callback.
            assertTrue(view().getQ2WebChromeClient().onShowFileChooser(view(), upload, imageChooser()));
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(6, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

            Uri photo = Uri.parse("content://media/external/images/media/7");
            // The shadow's parseResult turns the result into one URI, which reaches the callback
            // once. After that the activity no longer holds an upload callback.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
            assertEquals(1, chosen.size());
            assertArrayEquals(new Uri[]{photo}, chosen.get(0));
            assertNull(activity.getUploadFilePathCallback());
        }
    }

    /** window.open from the page: the WebView asks its chrome client for a new window. */
    private static WebView openPopup() {
        // WebViewTransport is an inner class of WebView, so it is created from the main view. The
        // new window is only on the transport after the message is delivered on the main looper.
        WebView.WebViewTransport transport = view().new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        // The arguments are the opener, isDialog false, isUserGesture true, and the message that
        // carries the transport.
        assertTrue(view().getQ2WebChromeClient().onCreateWindow(view(), false, true, message));
        ShadowLooper.idleMainLooper();
        assertNotNull(transport.getWebView());
        return transport.getWebView();
    }

    // Image-only open mode. createIntent returns null, so the chooser seen in the upload test is
    // built by the app.
    private static WebChromeClient.FileChooserParams imageChooser() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
