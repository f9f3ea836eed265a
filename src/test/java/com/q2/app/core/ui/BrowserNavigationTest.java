/*
 * Drives a popup window that the page opens through the in-app browser toolbar, under Robolectric.
 * The test asks the root WebView's chrome client to create a window and idles the main looper so
 * the transport message is delivered. It then checks that the popup took the root's place in the
 * same container and that the toolbar is visible. Toolbar clicks move through the popup's shadow
 * history and reach the print shadow, whose static field records the job name. Closing must hide
 * and empty the toolbar and put the root back.
 */
package com.q2.app.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** A window the page opens gets the in-app browser toolbar over it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserNavigationTest.RecordingPrintManager.class)
public class BrowserNavigationTest {

    @Test
    public void popupWindowGetsTheToolbarWhoseButtonsDriveIt() {
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            WebView root = WebFragment.mWebView;
            // The parent is read before the popup opens, so later checks can show that the popup
            // took this same container and that the root came back to it.
            ViewGroup container = (ViewGroup) root.getParent();
            WebView.WebViewTransport transport = root.new WebViewTransport();
            // The transport is carried as the message object; the chrome client has to fill it
            // with the new WebView and send the message, which only runs once the main looper
            // idles below.
            Message opened = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
            assertTrue(shadowOf(root).getWebChromeClient().onCreateWindow(root, false, true, opened));
            ShadowLooper.idleMainLooper();

            WebView popup = transport.getWebView();
            ViewGroup bar = activity.findViewById(R.id.bnv);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertSame(container, popup.getParent());
            // Two shadow history entries give back and forward somewhere to go; after the second
            // push, cards is the current page, so back should land on savings.
            shadowOf(popup).pushEntryToHistory(StubBankServer.BASE_URL + "/offers/savings.html");
            shadowOf(popup).pushEntryToHistory(StubBankServer.BASE_URL + "/offers/cards.html");

            bar.findViewById(R.id.browsernav_back).performClick();
            assertEquals(StubBankServer.BASE_URL + "/offers/savings.html", popup.getUrl());
            bar.findViewById(R.id.browsernav_forward).performClick();
            assertEquals(StubBankServer.BASE_URL + "/offers/cards.html", popup.getUrl());
            bar.findViewById(R.id.browsernav_printButton).performClick();
            assertEquals("print overbrowser", RecordingPrintManager.lastJob);

            bar.findViewById(R.id.browsernav_closeButton).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, bar.getVisibility());
            assertEquals(0, bar.getChildCount());
            assertSame(container, root.getParent());
            assertNull(popup.getParent());
        }
    }

    /** Records what the app sends to the print framework. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so the test reads it without reaching the shadow instance Robolectric creates
         * for PrintManager.
         */
        static String lastJob;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            lastJob = printJobName;
            // The app gets no PrintJob back; only the job name passed to print is kept.
            return null;
        }
    }
}
