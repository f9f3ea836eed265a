/*
 * Pairs the ad view with its presenter: the presenter takes the ad list, rotates ads into the view
 * and posts impression and click-through tracking for the ad on screen.
 */
package com.q2.q2_ui_components.widgets.q2ad;

import java.util.ArrayList;

public interface Q2AdContract {

    interface View {
        void showAd();

        void hideAd();

        void setQ2AdData(ArrayList<Q2AdModel> models);

        void loadAdDetailsIntoView(Q2AdModel adToLoad);

        void click();
    }

    interface Presenter {
        void showAdsWithHandler();

        void stopAdsAndHandler();

        void initAdDetails(ArrayList<Q2AdModel> models);

        void sendImpression();

        void sendClickThrough();
    }
}
