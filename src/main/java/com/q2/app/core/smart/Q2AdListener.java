package com.q2.app.core.smart;

import com.q2.q2_ui_components.widgets.q2ad.Q2AdModel;

import java.util.ArrayList;

/**
 * Receives the smart ads the web page hands over (SmartAdResponseExtension); the host activity
 * implements it and shows them in its ad banner.
 */
public interface Q2AdListener {
    /**
     * MainActivity shows its ad view on every call, whatever the list holds.
     */
    void onQ2AdReceived(ArrayList<Q2AdModel> q2AdModels);
}
