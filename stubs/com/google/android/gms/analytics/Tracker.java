// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker): logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * The real tracker adds this name to later hits as &cd; here it only appears in the log.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", trackingId + " screen=" + screenName + " hit=" + params);
    }
}
