/*
 * Receives smart-ad messages from the web view and turns their encoded ad markup into Q2AdModel
 * lists for a Q2AdListener. onMessage parses the JSON into RawQ2Ad and drops ads that lack
 * details, data or contentData. It then hands the contentData to a private HandlerThread, so the
 * HTML parsing stays off the calling thread. There, parseAdContent reads the first script element,
 * extracts the rotation interval and the images JSON array by string search, and passes the shared
 * q2AdModelArrayList to the listener. The thread is started in the constructor and stopped in
 * finalize.
 */
package com.q2.app.core.web;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.WebView;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.q2.app.core.smart.Q2AdListener;
import com.q2.app.core.utils.Strings;
import com.q2.app.ws.models.AdDetails;
import com.q2.module_interfaces.BaseExtension;
import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class SmartAdResponseExtension extends BaseExtension {
    private static final String TAG = "SmartAdResponseExtensio";
    /**
     * Rotation interval in milliseconds, used whenever the script's setInterval value cannot be
     * read.
     */
    private static final long DEFAULT_AD_INTERVAL = 30000;
    private Handler adBackgroundHandler;
    private HandlerThread adBackgroundThread;
    private static String name = "util.alertSmartAd";
    private Gson gson = new Gson();
    private Context mContext;
    private Q2AdListener q2AdListener;
    /**
     * Last interval read from a script; it is overwritten on every parse that finds a script
     * element.
     */
    private long adInterval = DEFAULT_AD_INTERVAL;
    /**
     * Shared result list. It is cleared on the background thread before each parse and passed to
     * the listener as the same object, so the listener sees any later changes to it.
     */
    private ArrayList<Q2AdModel> q2AdModelArrayList = new ArrayList<>();

    public SmartAdResponseExtension(Context context, Q2AdListener q2AdListener, WebView webView) {
        super(name, webView);
        this.mContext = context;
        this.q2AdListener = q2AdListener;
        openBackgroundThread();
    }

    public enum SMART_AD_SIZE {
        SIZE_SMALL, SIZE_MEDIUM
    }

    /**
     * Gson target for one incoming message: "url" names the ad slot, and "ad" carries the details
     * whose data.contentData holds the encoded markup. Missing members keep these defaults.
     */
    private class RawQ2Ad {
        static AdDetails getAdDetails(RawQ2Ad rawQ2Ad) {
            return rawQ2Ad.adDetails;
        }

        static String getAdUrl(RawQ2Ad rawQ2Ad) {
            return rawQ2Ad.adUrl;
        }

        @SerializedName("url")
        private String adUrl = "";

        @SerializedName("ad")
        private AdDetails adDetails = null;
    }

    /**
     * quitSafely lets already queued parse tasks finish, and join waits for the thread to end
     * before both references are cleared. With no handler, the method does nothing.
     */
    private void closeBackgroundThread() {
        Log.d(TAG, "closeBackgroundThread called");
        if (adBackgroundHandler != null) {
            adBackgroundThread.quitSafely();
            try {
                adBackgroundThread.join();
            } catch (InterruptedException e) {
                Log.d(TAG, "Exception joining background thread: " + e.getMessage());

            }
            adBackgroundThread = null;
            adBackgroundHandler = null;
        }
    }

    private void openBackgroundThread() {
        Log.d(TAG, "openBackgroundThread called");
        // Must run before any onMessage, since onMessage posts to adBackgroundHandler without a
        // null check.
        adBackgroundThread = new HandlerThread("ad_background_thread");
        adBackgroundThread.start();
        adBackgroundHandler = new Handler(adBackgroundThread.getLooper());
    }

    private synchronized void parseAdContent(String adContent, SMART_AD_SIZE sizeType) {
        ArrayList<Q2AdModel> parsedSmartAds = new ArrayList<>();
        try {
            // Strings.decodeBase64String decodes the content before Jsoup parses it. Only the
            // first script element is read, and markup without one adds nothing to the list.
            Element scriptElement = Jsoup.parse(Strings.decodeBase64String(adContent), "UTF-8").select("script").first();
            if (null != scriptElement) {
                String scriptString = scriptElement.toString();
                adInterval = parseAdInterval(scriptString);
                String adImagesArrayString = scriptString;
                try {
                    // Cuts the script after the first "images" in any letter case, then keeps the
                    // text from the first "[" through the first "]". If "]" is missing, the range
                    // is invalid; that is reported, and the partly cut text is handed to Gson.
                    adImagesArrayString = adImagesArrayString.substring(adImagesArrayString.toLowerCase().indexOf("images") + "images".length());
                    adImagesArrayString = adImagesArrayString.substring(adImagesArrayString.indexOf("["), adImagesArrayString.indexOf("]") + 1);
                } catch (IndexOutOfBoundsException e) {
                    Log.d(TAG, "Exception parsing images from adContent: " + adContent + "\n\tGot Exception: " + e.getMessage());
                    Bugsnag.notify(e);
                }
                try {
                    parsedSmartAds = new Gson().fromJson(adImagesArrayString, new TypeToken<List<Q2AdModel>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only SIZE_SMALL models are stamped with the interval and added. For SIZE_MEDIUM,
                // the listener still receives the list, which was cleared just before this parse.
                if (sizeType == SMART_AD_SIZE.SIZE_SMALL) {
                    for (Q2AdModel q2AdModel : parsedSmartAds) {
                        q2AdModel.AdInterval = adInterval;
                        q2AdModelArrayList.add(q2AdModel);
                    }
                }
            }
        } catch (JsonParseException e) {
            Log.d(TAG, "Exception parsing adContent: " + adContent + "\n\tGot Exception: " + e.getMessage());
        } finally {
            // The finally block notifies the listener on every path, including after a JSON parse
            // failure.
            this.q2AdListener.onQ2AdReceived(this.q2AdModelArrayList);
        }
    }

    private synchronized long parseAdInterval(String scriptString) {
        String adIntervalString = null;
        try {
            // Example: "window.setInterval(next, 8000); } else {" is cut at "else". The text
            // between the last comma plus two characters and the last ");" then gives "8000".
            adIntervalString = scriptString.substring(scriptString.toLowerCase().indexOf("window.setinterval"));
            adIntervalString = adIntervalString.substring(0, adIntervalString.toLowerCase().indexOf("else"));
            adIntervalString = adIntervalString.substring(adIntervalString.lastIndexOf(',') + 2, adIntervalString.lastIndexOf(");"));
            return Long.parseLong(adIntervalString);
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, "Exception trying to parse: " + scriptString + "\nError: " + e.getMessage());
            return DEFAULT_AD_INTERVAL;
        } catch (NumberFormatException e) {
            Log.d(TAG, "Number format exception parsing: " + scriptString + "\nGot string: "
                    + adIntervalString
                    + "\nError: " + e.getMessage());
            return DEFAULT_AD_INTERVAL;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the background thread when this object is finalized, since nothing else here calls
        // closeBackgroundThread.
        closeBackgroundThread();
        super.finalize();
    }

    @Override
    public void onMessage(int id, String data) {

        Log.d(TAG, "listener in on Message");
        RawQ2Ad rawQ2Ad = null;
        try {
            rawQ2Ad = gson.fromJson(data, RawQ2Ad.class);
        } catch (JsonSyntaxException e) {
            Log.d(TAG, "Exception parsing string into SmartAdResponseJson with String: " + data + " \nGetting exception: " + e.getMessage());
            Bugsnag.leaveBreadcrumb("Exception parsing SmartAd Response", new HashMap<String, Object>() {{
                put("data", data);
            }}, BreadcrumbType.ERROR);
            Bugsnag.notify(e);
        }

        // rawQ2Ad stays null after a syntax error or for null or empty input. In that case no
        // reply is sent.
        if (null == rawQ2Ad) {
            return;
        }

        // An ad with no details, no data or a null contentData is ignored.
        if (null == RawQ2Ad.getAdDetails(rawQ2Ad) || null == RawQ2Ad.getAdDetails(rawQ2Ad).data
                || null == RawQ2Ad.getAdDetails(rawQ2Ad).data.contentData) {
            return;
        }

        final RawQ2Ad parsedAd = rawQ2Ad;
        // Parsing runs on the ad thread, and the empty reply below is sent without waiting for it.
        adBackgroundHandler.post(() -> {
            q2AdModelArrayList.clear();
            // The ad size is derived from the ad URL
            if (RawQ2Ad.getAdUrl(parsedAd).contains("marketingMessage/dashboard.right.medium")) {
                // Any URL containing the dashboard right-medium path is parsed as SIZE_MEDIUM;
                // every other URL is parsed as SIZE_SMALL.
                parseAdContent(RawQ2Ad.getAdDetails(parsedAd).data.contentData, SMART_AD_SIZE.SIZE_MEDIUM);
            } else {
                parseAdContent(RawQ2Ad.getAdDetails(parsedAd).data.contentData, SMART_AD_SIZE.SIZE_SMALL);
            }
        });
        postMessage(id, "");
    }
}
