/*
 * Checks the small dashboard ad in the drawer against StubBankServer. The test fetches the ad
 * itself and passes the reply to the app through the __container__alertSmartAd JavaScript
 * interface. It then checks that the view shows the ad and that the impression and the click reach
 * the server's counters. It also checks that a click opens the ad's target URL, and that after the
 * configured interval the second ad takes over. Waits go through TestApp.await, with
 * awaitWithClock also moving the clock forward while it polls.
 */
package com.q2.q2_ui_components.widgets.q2ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.q2.app.core.R;
import com.q2.app.core.TestApp;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.module_interfaces.BaseExtension;
import com.q2.stubserver.BankState;
import com.q2.stubserver.StubBankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SmartAdTest {

    @Test
    public void pageAdShowsInTheDrawerRotatesAndTracksImpressionsAndClicks() throws Exception {
        // TestApp.launch gives the running main activity; try-with-resources closes it at the end.
        try (ActivityController<MainActivity> app = TestApp.launch()) {
            MainActivity activity = app.get();
            // The server's ads for this slot in order; their impressions and clicks counters are
            // read below.
            List<BankState.Ad> ads = StubBankServer.state().ads.get("dashboard.right.small");
            Q2AdView adView = (Q2AdView) ((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildAt(0);
            // The ad view is the first child of the drawer's container and stays INVISIBLE until
            // it is given an ad.
            assertEquals(View.INVISIBLE, adView.getVisibility());

            // The page fetches its ad with the user's session and hands the reply to the app.
            String adUrl = StubBankServer.BASE_URL + "/mobilews/marketingMessage/dashboard.right.small";
            // openSession gives a session whose CSRF token goes in the x-csrf header.
            String reply = get(adUrl, StubBankServer.state().openSession("demo").csrfToken);
            // WebFragment.mWebView is a static field holding the app's WebView; its shadow returns
            // the object registered under that name.
            BaseExtension alertSmartAd = (BaseExtension) shadowOf(WebFragment.mWebView).getJavascriptInterface("__container__alertSmartAd");
            // The message is JSON holding the ad URL and the raw reply; the second argument is a
            // callback, and an empty function is enough here.
            alertSmartAd.msg("{\"url\": \"" + adUrl + "\", \"ad\": " + reply + "}", "function () {}");

            awaitWithClock(() -> adView.getVisibility() == View.VISIBLE && ads.get(0).impressions == 1);
            adView.performClick();
            TestApp.await(() -> ads.get(0).clicks == 1);
            // Besides the click counted by the server, the click starts an ACTION_VIEW intent for
            // the first ad's target URL.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(ads.get(0).targetUrl), opened.getData());

            // After the script's interval the next ad takes its place.
            ShadowLooper.idleMainLooper(StubBankServer.state().adIntervalMillis, TimeUnit.MILLISECONDS);
            awaitWithClock(() -> ads.get(1).impressions == 1);
            assertEquals(ads.get(1).targetUrl, adView.getTargetUrl());
        }
    }

    /** Picasso hands its results over in batches after a short delay, so the clock runs on. */
    private static void awaitWithClock(BooleanSupplier condition) {
        TestApp.await(() -> {
            // Each poll sleeps 50 ms through SystemClock, which under Robolectric moves the clock
            // on, so delayed work falls due.
            SystemClock.sleep(50);
            return condition.getAsBoolean();
        });
    }

    private static String get(String url, String csrfToken) throws Exception {
        // A plain GET; a status of 400 or more makes getInputStream throw and so fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("x-csrf", csrfToken);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
