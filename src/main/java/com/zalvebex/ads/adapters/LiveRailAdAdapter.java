/*
 * Loads a video ad into an AdView ahead of time and hands it to LRActivity for display. Each
 * instance registers itself in a static map under its id, because the activity is started with
 * only that id in its intent. onSettingsUpdated supplies the host activity and the publisher id.
 * loadAd builds a fresh AdView, and its load event marks the ad available. displayAd launches
 * LRActivity, which calls the public on* methods that forward events to the listener. While
 * liveRailActivity is set, loadAd refuses to replace the view that is on screen.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;

public class LiveRailAdAdapter extends AdAdapter {

    /**
     * Intent extra key that LRActivity reads to find this adapter in the registry.
     */
    public static final String INSTANCE_ID = "instance_id";

    public static final String name = "LiveRail";
    private static final String TAG = "LiveRailAdAdapter";
    private static final boolean LOL_NO_IT_DOES_NOT = false;

    AdView adView;

    LRActivity liveRailActivity;

    private Activity activity;
    private String adId;

    private boolean adAvailable = false;

    /**
     * Each constructor puts itself here under its id, so a later adapter built with the same id
     * replaces the earlier entry for getInstance.
     */
    private static SparseArray<LiveRailAdAdapter> instances = new SparseArray<>();

    public LiveRailAdAdapter(Context context, int id) {
        super(context, id);
        instances.put(id, this);
    }

    public static LiveRailAdAdapter getInstance(int id) {
        return instances.get(id);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onSettingsUpdated(Activity acty, HashMap<String, String> params) {
        // A null activity never clears the stored one. Only a different non-null activity replaces
        // it.
        if (acty != null && acty != this.activity) {
            this.activity = acty;
        }

        if (params != null) {
            String adId = params.get("lr_id");

            // A missing or empty value keeps the previous id.
            if (adId != null && adId.length() > 0) {
                this.adId = adId;
            }
        }
    }

    @Override
    public boolean isCapableOfLoading() {
        // Also needs adView, so this stays false until loadAd has created a view.
        return activity != null && adId != null && adView != null;
    }

    @Override
    public boolean doesAdLoadedActuallyMeanSomething() {
        // Returns the constant, which is always false.
        return LOL_NO_IT_DOES_NOT;
    }

    @Override
    public boolean loadAd() {

        if (activity == null || adId == null) {
            // Without a context or an id, any previous view is dropped, so isAdAvailable turns
            // false.
            adView = null;
            return false;
        }

        if(liveRailActivity != null) {
            FuseLog.i(TAG, "Could not start loading as it is currently displayed");
            return false;
        }

        // Detaching onAdLoaded from the old view keeps a late load event from it from marking the
        // new ad available.
        resetAdView();
        adAvailable = false;

        adView = new AdView(activity);

        //addListeners
        adView.addEventListener("AdLoaded", onAdLoaded);

        Map<String, Object> liveRailParams = new HashMap<String, Object>();
        liveRailParams.put("LR_PUBLISHER_ID", adId);
        liveRailParams.put("LR_AUTOPLAY", 0);

        // The same identifier is passed as both video id and title.
        String appIdentifier = getAppIdentifier();
        liveRailParams.put("LR_VIDEO_ID", appIdentifier);
        liveRailParams.put("LR_TITLE", appIdentifier);

        // Returning true means only that loading was requested. Availability is set later by the
        // load event.
        adView.initAd(liveRailParams);
        return true;
    }

    private void resetAdView() {
        if (adView != null) {
            adView.removeEventListener("AdLoaded", onAdLoaded);
        }
        adView = null;
    }

    /**
     * Joins package name and app name with no separator. For example, "com.example.game" and
     * "Game" give "com.example.gameGame.android". If either part is null or empty, the fixed
     * fallback is used.
     */
    private String getAppIdentifier() {
        String appIdentifier;

        String packageName = FuseAPI.packageName;
        String appName = FuseAPI.appName;


        if (packageName != null && packageName.length() > 0
                && appName != null && appName.length() > 0) {
            appIdentifier = FuseAPI.packageName + FuseAPI.appName + ".android";
        } else {
            // fall back to a default identifier
            appIdentifier = "com.zalvebex.app.android";
        }

        return appIdentifier;
    }

    private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            // The flag is set even without a listener, so isAdAvailable still reflects the load.
            adAvailable = true;
            if (listener != null) {
                listener.onAdAvailable(LiveRailAdAdapter.this);
            }
        }
    };

    @Override
    public boolean displayAd() {
        if (!isAdAvailable())
            return false;

        try {
                Intent intent = new Intent(activity, LRActivity.class);
                intent.putExtra(INSTANCE_ID, getId());
                activity.startActivity(intent);
                // The flag is cleared so the same loaded ad is not shown twice. adView is kept
                // because LRActivity fetches it through getAdView.
                adAvailable = false;
                return true;
        } catch (ActivityNotFoundException e) {
            FuseLog.e(TAG, "Could not start LRActivity, check manifest entry");
        }

        return false;
    }

    @Override
    public boolean isAdAvailable() {
        return activity != null && adView != null && adAvailable;
    }

    public void onStarted() {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }
    }

    /**
     * onWillLeaveApp is sent before onAdClicked.
     */
    public void onClicked() {
        if (listener != null) {
            listener.onWillLeaveApp(this);
            listener.onAdClicked(this);
        }
    }

    public void onAdSkipped() {
        if (listener != null) {
            listener.onAdSkipped(this);
        }
    }

    public void onAdStopped() {
        if (listener != null) {
            listener.onAdClosed(this);
        }
    }

    public void onCompleted() {
        if (listener != null) {
            listener.onAdCompleted(this);

            // The rewarded callback follows onAdCompleted, and it is sent only when a listener is
            // set.
            if(this.isRewarded) {
                listener.onRewardedVideoCompleted(this);
            }
        }
    }

    public void onError() {
        FuseLog.v(TAG, "onError() callback fired");
        // Clearing the flag keeps displayAd from relaunching the failed ad until a new load event
        // arrives.
        adAvailable = false;
        if (listener != null) {
            listener.onAdFailedToDisplay(this);
        }
    }

    public AdView getAdView() {
        return adView;
    }

    public void setLiveRailActivity(LRActivity liveRailActivity) {
        this.liveRailActivity = liveRailActivity;
    }

    public long getTimeout() {
        // Inherited value. LRActivity arms its start timeout only when this is above zero.
        return timeout;
    }

    @Override
    public APIVersion providerVersion() {
        return new APIVersion(2, 3, 3);
    }

    @Override
    public APIVersion adapterVersion() {
        return new APIVersion(1, 0, 0);
    }

    @Override
    public APIVersion minimumAPIVersion() {
        return new APIVersion(1, 3, 7);
    }
}
