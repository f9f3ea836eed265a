package com.q2.app.core.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bugsnag.android.Bugsnag;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Settings;
import com.q2.module_interfaces.BaseExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a URL from the web layer in an external viewer. Relative URLs are resolved against the
 * targetURLBase setting.
 */
public class MobileBrowserExtension extends BaseExtension {

    private static String name = "mobileBrowser";
    
    // URL categories returned by urlType
    private static final int RELATIVE = 0;
    private static final int ABSOLUTE = 1;
    private static final int INVALID = 2;
    
    private static final String TAG = "MobileBrowserExtension";
    private int messageInstanceID = 0;

    //Constructor
    public MobileBrowserExtension(Context context, WebView webView) {
        super(name, webView);
    }

    /**
     * An empty string is returned unchanged, so a missing base stays empty. Example: "a/b" becomes
     * "a/b/".
     */
    private String appendSlashIfMissing(String url) {

        if ( url.length() > 0 && url.charAt(url.length() - 1) != '/' ) {
            return url + "/";
        } else {
            return url;
        }

    }

    /**
     * Precondition: relativeUrl is non-empty; urlType guarantees this. The leading '/' is dropped
     * because the base already ends in '/'. Example: "b/" plus "/p" gives "b/p", not "b//p".
     */
    private String constructTargetURL (String relativeUrl) {

        // If string starts with '/' then don't append it to the baseURL
        if (relativeUrl.substring ( 0, 1).equals ("/")) {
            return getBaseUrlFromSettings() + relativeUrl.substring(1);
        }

        // Always append base URL to find full URL
        // base URL is located in settings.json -> targetURLBase
        return getBaseUrlFromSettings() + relativeUrl;
    }


    /**
     * Settings are read on every call. A missing key yields an empty base, which is reported, so a
     * relative URL is then used as given.
     */
    private String getBaseUrlFromSettings ()
    {
        JSONObject settings = Settings.getInstance().getAllSettings( MainActivity.getInstance().getApplicationContext() );

        String fullURL = "";

        // get target baseURL from settings
        try {
            fullURL = settings.getString("targetURLBase").trim();
        } catch (JSONException e ) {
            Log.d(TAG, "Exception getting targetURLBase from settings.json: " + e.getMessage() );

            // send exception to Bugsnag
            Bugsnag.notify(e);
        }

        // need to append backslash if it wasn't provided at the end of baseURL
        return appendSlashIfMissing (fullURL);
    }

    /**
     * A URI counts as absolute when it has a scheme. Null or empty input is always INVALID.
     */
    private int urlType (String url ) {

        // categorize the url as absolute or relative
        // returns one of ABSOLUTE or RELATIVE or INVALID

        if ( url == null || url.equals("") ) {
            return INVALID;
        }

        Uri uri = Uri.parse(url);

        if ( uri.isAbsolute() ) {
            return ABSOLUTE;
        } else if ( uri.isRelative() ) {
            return RELATIVE;
        } else {
            return INVALID;
        }
    }

    /**
     * Invalid URLs are only logged and reported. Nothing is sent back to the web layer.
     */
    @JavascriptInterface
    public void launchMobileBrowser(String url) {
        // ** this method is callable from JS **

        String targetURL;

        switch (urlType(url)) {

            case RELATIVE:
                targetURL = constructTargetURL(url);
                Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                MainActivity.mInstance.startActivity(i1);
                break;

            case ABSOLUTE:
                targetURL = url;
                Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                MainActivity.mInstance.startActivity(i2);
                break;

            case INVALID:
                Exception e = new Exception("Invalid URL: " + url);
                Log.e(TAG, e.toString());
                Bugsnag.notify(e);
                break;
        }
    }



    @Override
    public void onMessage(int messageInstanceID, String str) {
        // store the Message Instance ID
        this.messageInstanceID = messageInstanceID;
    }



}
