/*
 * Hosts the Zelle web page in an activity. onCreate reads the SSO HTML and the whitelist from the
 * launching Intent and configures a WebView. It then hands both to SdkManager and loads the HTML.
 * The lifecycle methods pause and resume WebView timers and release the SDK. The WebView and SDK
 * fields stay null when the HTML extra is absent, and every later method checks for that.
 */
package com.q2.app.modules.zelle;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import com.fis.digitalpayments.sdk.SdkManager;

import events.BridgeEvent;
import events.EventListener;

public class ZelleModuleActivity extends AppCompatActivity {
    WebView zelleWebView;
    private SdkManager sdkManager;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zelle_module);

        // The extras are read back under the same keys FISZelleEntryPoint writes. The list is
        // turned into an array because SdkManager.init takes String[].
        ArrayList<String> domainsList = getIntent().getExtras().getStringArrayList(FISZelleEntryPoint.ZELLE_WHITELISTED_DOMAINS);
        String[] whitelistedDomains = domainsList.toArray(new String[domainsList.size()]);

        String html = getIntent().getStringExtra(FISZelleEntryPoint.ZELLE_SSO_RESPONSE_HTML);

        // If the HTML extra is missing, setup is skipped and the layout stays blank.
        if (whitelistedDomains != null && html != null) {
            // enable debugging from chrome://inspect on desktop for debuggable builds
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // This switch applies to every WebView in the app process, not only this one.
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // accept cookies in the WebView
            CookieManager.getInstance().setAcceptCookie(true);

            zelleWebView = findViewById(R.id.zelle_web_view);
            zelleWebView.setFocusable(true);
            zelleWebView.setFocusableInTouchMode(true);

            zelleWebView.getSettings().setJavaScriptEnabled(true);

            // A default WebViewClient keeps link navigation inside this WebView rather than
            // handing it to an external browser.
            zelleWebView.setWebViewClient(new WebViewClient());
            zelleWebView.setWebChromeClient(new WebChromeClient());

            // init sdk
            sdkManager = SdkManager.init(this, zelleWebView, whitelistedDomains, new EventListener() {
                @Override
                public void onEventReceived(BridgeEvent webEvent) {
                    Log.d("ZELLE", "Got WebEvent: " + webEvent.toString());
                }
            }, true);

            // With a null base URL the page gets an about:blank origin, so relative links in the
            // HTML do not resolve.
            zelleWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only called when setup reached SdkManager.init. This runs after super.onDestroy.
        if (sdkManager != null) {
            sdkManager.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (zelleWebView != null) {
            // pauseTimers affects every WebView in the process, so the layout, parsing and
            // JavaScript timers of all of them stop while this screen is paused.
            zelleWebView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (zelleWebView != null) {
            // This undoes the process-wide pause from onPause.
            zelleWebView.resumeTimers();
        }
    }
}
