/*
 * Keeps the ad list and a cursor into it; the showNextAd runnable, posted on a main-looper
 * Handler, hands the next ad to the view and reposts itself after that ad's AdInterval.
 * showAdsWithHandler starts or restarts the rotation and stopAdsAndHandler cancels it. Until
 * initAdDetails supplies ads, a started rotation does nothing.
 */
package com.q2.q2_ui_components.widgets.q2ad;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import logging.LogHolder;

/**
 * Rotates the ads through the view on the main thread, each for its AdInterval, and posts the
 * impression and click-through of the ad last handed to the view.
 */
public class Q2AdPresenter implements Q2AdContract.Presenter {
    private static final String TAG = "Q2AdPresenter";

    private final Q2AdContract.View view;
    /**
     * Bound to the main looper, so loadAdDetailsIntoView runs on the UI thread whichever thread
     * starts the rotation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<Q2AdModel> ads = new ArrayList<>();
    private int nextAd = 0;
    private Q2AdModel currentAd;

    private final Runnable showNextAd = new Runnable() {
        @Override
        public void run() {
            if (ads.isEmpty()) {
                return;
            }
            // Example with 3 ads and nextAd 2: ad 2 is shown and nextAd wraps to 0.
            currentAd = ads.get(nextAd);
            nextAd = (nextAd + 1) % ads.size();
            view.loadAdDetailsIntoView(currentAd);
            // A single ad stays up; several take turns.
            if (ads.size() > 1) {
                // AdInterval is in milliseconds; a zero interval posts the next ad at once.
                handler.postDelayed(this, currentAd.AdInterval);
            }
        }
    };

    public Q2AdPresenter(Q2AdContract.View view) {
        this.view = view;
    }

    @Override
    public void showAdsWithHandler() {
        // Removing first keeps a repeated call from running two chains of the runnable side by
        // side.
        handler.removeCallbacks(showNextAd);
        handler.post(showNextAd);
    }

    @Override
    public void stopAdsAndHandler() {
        handler.removeCallbacks(showNextAd);
    }

    @Override
    public void initAdDetails(ArrayList<Q2AdModel> models) {
        ads = models;
        // Resetting the cursor keeps it inside the new list's size; a running rotation is not
        // stopped and moves on to the new list at its next step.
        nextAd = 0;
    }

    @Override
    public void sendImpression() {
        // currentAd stays null until the first ad is shown, so nothing is posted before that.
        if (currentAd != null) {
            post(currentAd.impressionUrl, currentAd.impressionData);
        }
    }

    @Override
    public void sendClickThrough() {
        if (currentAd != null) {
            post(currentAd.clickThroughUrl, currentAd.clickThroughData);
        }
    }

    private void post(String url, String data) {
        if (url == null || url.isEmpty()) {
            LogHolder.forTag(TAG).log("Q2Ad :: no tracking url for the current ad");
            return;
        }
        // A missing body is sent as an empty JSON object.
        new Q2AdCallAPI(url, data == null ? "{}" : data).execute();
    }
}
