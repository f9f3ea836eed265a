/*
 * Launches the Zelle screen as a UIModule. It fetches SSO HTML for the vendor id in vendorData and
 * starts ZelleModuleActivity with that HTML and the domain whitelist from the vendor's config. The
 * public start shows a loading view and requests the content asynchronously. Both content outcomes
 * then go through the four-argument start, which builds the Intent. A plain failure only hides the
 * loading view and opens nothing.
 */
package com.q2.app.modules.zelle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.q2.sdk_interfaces.SSOContentResponseCallback;
import com.q2.sdk_interfaces.SdkUtils;
import com.q2.sdk_interfaces.UIModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UIModule entrance for Zelle.
 *
 * This class orchestrates the SSO flow

 * Handles pulling client config (SSO whitelist), retrieving SSO content,
 * and setting up the
 * Zelle webView.
 *
 * */
public class FISZelleEntryPoint implements UIModule {
    private SdkUtils sdkUtils;

    /**
     * These are Intent extra keys that ZelleModuleActivity reads back; the whitelist key also
     * names the array inside config_data.
     */
    public static final String ZELLE_SSO_RESPONSE_HTML = "html";
    public static final String ZELLE_WHITELISTED_DOMAINS = "whitelist";

    private static final String TAG = "ZelleModule";

    public FISZelleEntryPoint(SdkUtils sdkUtils) {
        this.sdkUtils = sdkUtils;
    }

    /**
     * The result returns to the controller's onActivityResult under requestCode.
     */
    public void start(Activity controller, int requestCode, String zelleSsoContent, JSONObject vendorData) {
        Intent i = new Intent(controller, ZelleModuleActivity.class);
        i.putExtra(ZELLE_SSO_RESPONSE_HTML, zelleSsoContent);

        ArrayList<String> whitelistedDomains = getWhitelistedDomains(vendorData);
        i.putStringArrayListExtra(ZELLE_WHITELISTED_DOMAINS, whitelistedDomains);

        controller.startActivityForResult(i, requestCode);
    }

    private ArrayList<String> getWhitelistedDomains(JSONObject vendorData) {
        ArrayList<String> whitelistedDomains = new ArrayList<>();

        try {
            // Reads vendorData {"config_data": {"whitelist": [...]}}. A missing object or array
            // yields an empty list, and a bad entry keeps the entries read before it. The method
            // never returns null.
            JSONArray domains = vendorData.getJSONObject("config_data").getJSONArray(ZELLE_WHITELISTED_DOMAINS);
            for (int i = 0; i < domains.length(); i++) {
                whitelistedDomains.add(domains.getString(i));
            }

        } catch (JSONException exp) {
            Log.d(TAG, "exception parsing data: " + exp.getMessage());
        }

        return whitelistedDomains;
    }

    @Override
    public void start(final Activity controller, final JSONObject vendorData, final int activityRequestCode) {

        // get vendorId's config data
        int vendorId = 0;
        try {
            // If vendorId is missing, the request still goes out with vendor id 0.
            vendorId = vendorData.getInt("vendorId");
        } catch (JSONException exp) {
            Log.d(TAG, "Excetion getting vendorId");
        }

        sdkUtils.showLoadingView();
        // Each callback hides the loading view first, so it never stays on screen whatever the
        // outcome.
        sdkUtils.getSSOContent(vendorId, new SSOContentResponseCallback() {
            @Override
            public void onReceivingSSOContent(String htmlContent) {
                sdkUtils.hideLoadingView();
                start(controller, activityRequestCode, htmlContent, vendorData);
            }

            @Override
            public void onReceivingErrorContent(String htmlContent) {
                sdkUtils.hideLoadingView();

                // the error content is shown in the Zelle view as well
                start(controller, activityRequestCode, htmlContent, vendorData);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure no screen opens and nothing is reported to the caller.
                sdkUtils.hideLoadingView();
            }
        });
    }

    @Override
    public void stop() {
        // Holds no resources, so there is nothing to stop.
        return;
    }
}
