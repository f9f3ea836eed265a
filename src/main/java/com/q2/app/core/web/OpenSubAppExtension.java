package com.q2.app.core.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.q2.module_interfaces.BaseExtension;

public class OpenSubAppExtension extends BaseExtension {

    /**
     * Error codes sent in replies: 0 for success, -2 while an install check has not completed, and
     * -3 when opening a link throws anything other than ActivityNotFoundException.
     */
    private static final int NO_ERROR = 0;
    private static final int ERROR_METHOD_NOT_SUPPORTED = -1;
    private static final int ERROR_METHOD_NOT_ALLOWED = -2;
    private static final int ERROR_MALFORMED_REQUEST = -3;

    /**
     * Used to start activities and query the package manager; onMessage casts it to Activity for
     * the dialog, so it must be an Activity there or that cast throws ClassCastException.
     */
    private Context mContext;

    private static final String TAG = "OpenSubAppExtension";

    private Gson gson = new Gson();

    private static String name = "util.openSubApp";

    public OpenSubAppExtension(Context context, WebView webView) {
        super(name, webView);
        mContext = context;
    }

    @JavascriptInterface
    public void openAppLink(String subAppUrl, String jsCallbackFuncStr) {

        boolean appDidOpen = false;
        boolean executed = false;
        int error = NO_ERROR;
        JsonObject data;

        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subAppUrl));
            // From API 30 on, only a non-browser app may take the intent; if just a browser could,
            // startActivity throws ActivityNotFoundException and appDidOpen stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
            }
            // Set before startActivity, so a missing handler still reports executed true with
            // error 0, while a failure while building the intent, such as a null URL, leaves
            // executed false with error -3.
            executed = true;
            mContext.startActivity(launchIntent);
            appDidOpen = true;
        } catch (ActivityNotFoundException e) {
            // do nothing since this it is a safe failure
        } catch (Exception e){
            error = ERROR_MALFORMED_REQUEST;
        }

        //skip posting callbacks at the extension level when not provided - let
        //someone else (likely a module) handle it
        if (!jsCallbackFuncStr.equalsIgnoreCase("undefined") && !jsCallbackFuncStr.isEmpty()) {
            // The callback ID comes from addCallback only now, e.g. a successful open replies
            // {"executed":true,"error":0,"data":{"appDidOpen":true}}.
            int callbackId = this.addCallback(jsCallbackFuncStr);
            data = new JsonObject();
            data.addProperty("appDidOpen", appDidOpen);

            JsonObject returnData = getReturnDataStructure(executed, error, data);
            this.postMessage(callbackId, returnData.toString());
        }

    }

    @JavascriptInterface
    public void isAppInstalled(String appPackageName, String callback) {
        boolean appIsInstalled = false;
        boolean executed = false;
        // Starts at -2 so that any exception from the check reports executed false with error -2;
        // an unknown package is handled inside the helper and reports appIsInstalled false with
        // error 0.
        int error = ERROR_METHOD_NOT_ALLOWED;
        JsonObject returnData;
        JsonObject data ;


        try {
            appIsInstalled = isAppInstalled(appPackageName);
            executed = true;
            error = NO_ERROR;

        } catch (Exception e) {
            // since failure is safe, we can just let the default error handler pick this up
        }

        //skip posting callbacks at the extension level when not provided - let
        //someone else (likely a module) handle it
        if (!callback.equalsIgnoreCase("undefined") && !callback.isEmpty()) {
            int callbackId = this.addCallback(callback);
            data = new JsonObject();
            data.addProperty("appIsInstalled", appIsInstalled);
            returnData = getReturnDataStructure(executed, error, data);
            this.postMessage(callbackId, returnData.toString());
        }
    }

    /**
     * Gets the format for returning a callback to the web layer
     */
    private JsonObject getReturnDataStructure(boolean executed, int errorNumber, JsonObject data) {

        // Every reply shares this shape, with the keys in the order executed, error, data.
        JsonObject returnData = new JsonObject();
        returnData.addProperty("executed", executed);
        returnData.addProperty("error", errorNumber);
        returnData.add("data", data);
        return returnData;
    }


    @Override
    public void onMessage(int messageID, String dataJSON) {

        // Gson returns null for empty input, and a syntax error also sets null here; both cases
        // end below without any reply.
        SubAppJson dataObject;
        try {
            dataObject = this.gson.fromJson(dataJSON, SubAppJson.class);
        } catch (JsonSyntaxException e) {
            Log.d(TAG, "Exception parsing string into SubAppJson with String: " +
                dataJSON + " \nGetting exception: "+
                    e.getMessage());

            // send exception to Bugsnag
            Bugsnag.notify(e);
            dataObject = null;
        }                

        if (dataObject == null) {
            return;
        }

        // Stays true unless the installed app is launched, and together with redirectToAppStore it
        // decides whether the store dialog appears.
        boolean showAppStoreDialog = true;

        try {
            if(isAppInstalled(dataObject.androidPackage)){

                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(dataObject.androidPackage);

                if (launchIntent != null) {

                    String androidParamString = dataObject.androidParamString;
                    try {
                        // Example: "a=1&b=2" adds extras a="1" and b="2"; parts such as "flag" or
                        // "x=1=2" are skipped because they do not split into exactly two pieces.
                        String[] params = androidParamString.split("&");
                        for (int i = 0; i < params.length; ++i) {
                            String p[] = params[i].split("=");
                            if (2 == p.length) {
                                launchIntent.putExtra(p[0], p[1]);
                            }
                        }

                        // The whole parameter string is also read as a URI, and it becomes the
                        // normalized intent data only when it has a host.
                        Uri launchUri = Uri.parse(androidParamString);
                        if ( launchUri.getHost() != null )
                        {
                            launchIntent.setDataAndNormalize(launchUri);
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure while adding parameters, for example a null parameter string,
                        // is logged, and the app still launches with whatever was added before it.
                        Log.d(TAG, "Exception creating launch intent: " + e.getMessage());

                        // send exception to Bugsnag
                        Bugsnag.notify(e);
                    }

                    mContext.startActivity(launchIntent);
                    showAppStoreDialog = false;
                    // A successful launch posts true and returns, so the "{}" reply at the end is
                    // skipped.
                    this.postMessage(messageID, true);
                    return;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception getting getLaunchIntentForPackage: " + e.getMessage());

            // send exception to Bugsnag
            Bugsnag.notify(e);
        }

        // Reached when the package is missing, has no launch intent, or its launch threw; the
        // dialog is built on the UI thread through the Activity cast.
        if (showAppStoreDialog && dataObject.redirectToAppStore) {

            final SubAppJson handledErrorDataObject = dataObject;
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(handledErrorDataObject.errMsgTitle);
                    builder.setMessage(handledErrorDataObject.errMsgText);

                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String appPackageName = handledErrorDataObject.androidPackage;
                            try {
                                // Tries the market: scheme first; if no activity handles it, the
                                // https store page for the same package opens instead.
                                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(appStoreIntent);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                //if the Play Store app is not available, open the store in the browser.
                                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(appStoreIntent);
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        } else {
            // no store dialog shown; report the redirect setting to the web layer
            this.postMessage(messageID, dataObject.redirectToAppStore);
        }
        // Posted on both paths that do not launch the app: after the redirect flag in the else
        // branch, and right away when the dialog is scheduled, without waiting for the user's
        // choice.
        this.postMessage(messageID, "{}");

    }

    public void runFromUrl(String url){
        // launch app with this URL
        String[] clearedOfIntent = url.replace("intent://", "").split("\\?");
        // split drops trailing empty strings, so a URL such as "?" yields an empty array and
        // nothing is sent.
        if (clearedOfIntent.length >= 1) {

            // prepare JSON from this info and onMessage will handle the rest
            JsonObject message = new JsonObject();
            message.addProperty("androidPackage", clearedOfIntent[0]);
            message.addProperty("androidParamString", url);
            message.addProperty("errMsgTitle", "Warning");
            message.addProperty("errMsgText", "You will be redirected to the Play Store. Do you want to continue?");
            // Always uses message ID 1; redirectToAppStore is not set here, so it keeps its
            // default of true.
            this.onMessage(1, message.toString());
        }
    }
    
    /**
     * True when getPackageInfo succeeds; NameNotFoundException gives false plus a log line and a
     * Bugsnag breadcrumb, and any other exception propagates to the caller.
     */
    private boolean isAppInstalled(String appPackageName) {
        boolean appInstalled;
        try {
            mContext.getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);

            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Exception getting package info: "+e.getMessage());
            Bugsnag.leaveBreadcrumb("Sub App is not installed: " + appPackageName);
            appInstalled = false;
        }

        return appInstalled;
    }    

    /**
     * Gson fills these fields by name, and absent keys keep these defaults, so redirectToAppStore
     * is true unless the request sets it to false.
     */
    private static class SubAppJson {
        public String iOSScheme = "";
        public String iOSAppStoreUrl = "";
        public String androidPackage = "";
        public String androidParamString = "";
        public String errMsgTitle = "";
        public String errMsgText = "";
        public boolean redirectToAppStore = true;
    }    
}
