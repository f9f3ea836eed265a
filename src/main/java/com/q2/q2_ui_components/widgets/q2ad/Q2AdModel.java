package com.q2.q2_ui_components.widgets.q2ad;

/**
 * One ad of a smart-ad rotation, read by Gson from the ad script's images array. AdInterval is
 * set afterwards from the script's rotation interval.
 */
public class Q2AdModel {
    /**
     * Gson matches these field names to the JSON keys, so a rename leaves that field null.
     */
    public String imageSrc;
    public String targetUrl;
    /** Where the impression is posted, and its JSON body. */
    public String impressionUrl;
    /**
     * A null body is posted as {}.
     */
    public String impressionData;
    /** Where the click-through is posted, and its JSON body. */
    public String clickThroughUrl;
    public String clickThroughData;
    /** How long this ad stays before the next one shows, in milliseconds. */
    public long AdInterval;
}
