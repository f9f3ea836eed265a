/*
 * Static helpers that report whether the device is online, build the app's page URLs from the
 * settings JSON, convert dp to pixels and test whether an int has at most one bit set. Every URL
 * builder reads Settings.getInstance().getAllSettings(context). getBaseUrl and getUrlParameters
 * store their result in static fields on the first call, so later calls return the cached string
 * even if the settings change afterwards. constructCustomPageUrl rebuilds its string on every
 * call. constructUrl joins the two cached pieces, and isOnline picks one of two connectivity
 * checks by SDK level.
 */
package com.q2.app.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class Utils {
    private final static String TAG = "Utils";

    /**
     * Holds "{targetURLBase}/{targetPageName}" after the first getBaseUrl call and is null until
     * then; it is shared by every caller for the life of the process.
     */
    private static String baseUrl;
    /**
     * Holds the query string after the first getUrlParameters call; like baseUrl, it is computed
     * once per process.
     */
    private static String urlParameters;

    static private final String SHOW_NAV_BAR_RES_NAME = "config_showNavigationBar";
    static private final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";
    static private final String NAV_BAR_HEIGHT_LANDSCAPE_RES_NAME = "navigation_bar_height_landscape";
    static private final String NAV_BAR_WIDTH_RES_NAME = "navigation_bar_width";
    static private final String STATUS_BAR_HEIGHT_RES_NAME = "status_bar_height";

    //region online status

    private static Boolean checkInternetConnectionAndroid10(Context context) {
        // Stays false unless some network reports both capabilities; the loop does not stop early,
        // so the result is true if any network qualifies.
        boolean isInternetAvailable = false;

        int permissionStatus = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        // The connectivity check runs only when ACCESS_NETWORK_STATE is granted; otherwise the
        // method skips it and returns true.
        if(permissionStatus == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            for (Network network : connectivityManager.getAllNetworks()) {

                NetworkCapabilities networkCapabilities =
                        connectivityManager.getNetworkCapabilities(network);

                // VALIDATED means the system has confirmed that the network actually reaches the
                // internet, not just that it claims the INTERNET capability.
                if (networkCapabilities != null &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    isInternetAvailable = true;
                }
            }

            return isInternetAvailable;
        }

        else return true;

    }

    private static Boolean checkInternetConnectionAndroidBelow10(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, gives false, as does a network that exists
        // but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isOnline(Context context) {
        // Android 10 or later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // This branch covers API 29 (Q) and later.
            return checkInternetConnectionAndroid10(context);
        }

        else {
            return checkInternetConnectionAndroidBelow10(context);
        }

    }
    //endregion

    /**
     * Builds the URL of a custom page under the target URL base.
     *
     * @return {target URL base}/{page name}?fw=...&target=...&cversion=...&native=...
     */
    public static String constructCustomPageUrl(Context context, String pageName)
    {
        JSONObject settings = Settings.getInstance().getAllSettings(context);
        // This re-reads the settings on every call instead of using the cached baseUrl, so it
        // reflects the current targetURLBase; only the base is trimmed, and pageName is inserted
        // as given.
        return String.format("%s/%s?fw=%s&target=%s&cversion=%s&native=%s", settings.optString("targetURLBase", "").trim(),
                pageName,
                settings.optString("frameworkVersion", ""),
                "android",
                settings.optString("versionName", "4"),
                getEnabledSettings(context));
    }

    /**
     * Builds the target page URL with its parameters.
     *
     * @return {target URL base}/{page name}?fw=...&target=...&cversion=...&native=...
     */
    public static String constructUrl(Context context) {
        String url = getBaseUrl(context);
        String params = getUrlParameters(context);
        // If the base already has a query string, the parameters are joined with & so that no
        // second ? appears; for example, "base/page?x=1" becomes "base/page?x=1&fw=...".
        if (url.contains("?"))
        {
            return String.format("%s&%s", url, params);
        }
        else
        {
            return String.format("%s?%s", url, params);
        }
    }

    public static int convertDPItoPixels(Context context, int dpi) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, which becomes 5 rather than 4.
        return (int) (dpi * scale + 0.5f);
    }

    public static String getBaseUrl(Context context) {
        // Only perform calculation once.
        if (baseUrl == null)
        {
            JSONObject settings = Settings.getInstance().getAllSettings(context);
            // Missing keys fall back to empty strings, so with neither key set the cached base is
            // just "/".
            baseUrl = String.format("%s/%s", settings.optString("targetURLBase", "").trim(), settings.optString("targetPageName", "").trim());
        }

        return baseUrl;
    }

    private static String getEnabledSettings(Context context) {
        JSONObject settings = Settings.getInstance().getAllSettings(context);

        // optBoolean returns false for missing keys, so only flags set to true add an entry.
        // Entries keep the fixed order login, menu, mrdc, push, rate. With none enabled, the join
        // returns an empty string and the URL ends in "native=".
        ArrayList<String> enabled = new ArrayList<>();
        if (settings.optBoolean("nativeLogin")) {
            enabled.add("login");
        }
        if (settings.optBoolean("nativeMenu")) {
            enabled.add("menu");
        }
        if (settings.optBoolean("nativeMrdc")) {
            enabled.add("mrdc");
        }
        if (settings.optBoolean("push")) {
            enabled.add("push");
        }
        if (settings.optBoolean("appRatings")) {
            enabled.add("rate");
        }

        return TextUtils.join(",", enabled);
    }

    public static String getUrlParameters(Context context) {
        // Only perform calculation once.
        if (urlParameters == null) {
            JSONObject settings = Settings.getInstance().getAllSettings(context);
            // The target is always "android"; native= carries the comma list from
            // getEnabledSettings.
            urlParameters = String.format("fw=%s&target=%s&cversion=%s&native=%s",
                    settings.optString("frameworkVersion", ""),
                    "android",
                    settings.optString("versionName", "4"), // Defaults to 4 if not set.
                    getEnabledSettings(context));
        }

        return urlParameters;
    }

    /**
     * Returns true if at most one bit of x is set.
     * Description: If a bit is set and you subtract 1 from that number
     * then all of the bits to the right of the left-most set bit are inverted.
     * That is 100 & 011 = 000
     * Unless it has more than one bit set (i.e. is not a power of 2).
     * Zero also returns true.
     *
     */
    public static boolean isPowerOfTwo(int x) {
        // Under two's-complement, Integer.MIN_VALUE (only the sign bit set) also gives true; for
        // 6, 110 & 101 = 100, which gives false.
        return (x & (x - 1)) == 0;
    }
}
