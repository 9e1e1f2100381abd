/*
 * Adapts an interstitial ad SDK to AdAdapter. It takes the developer id, app id and host activity
 * from settings, initializes the SDK once per process, and loads and shows a single reused
 * StartAppAd. The adapter is its own load and display listener and forwards each callback to the
 * shared listener. For rewarded ads, completion is judged by the time between the displayed and
 * hidden callbacks, compared with rewardTimer.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;
import com.zalvebex.log.FuseLog;
import com.zalvebex.sa.android.publish.Ad;
import com.zalvebex.sa.android.publish.AdDisplayListener;
import com.zalvebex.sa.android.publish.AdEventListener;
import com.zalvebex.sa.android.publish.StartAppAd;
import com.zalvebex.sa.android.publish.StartAppSDK;

import java.util.Date;
import java.util.HashMap;

public class StartAppAdAdapter extends AdAdapter implements AdEventListener, AdDisplayListener {

    public static final String name = "StartApp";
    private static final String TAG = "StartAppAdAdapter";

    private String appId;
    private String devId;
    private StartAppAd startAppAd;
    private Activity activity;

    private Date startDisplayTime;

    /**
     * Static, so every instance shares it and SDK initialization runs once per loaded class.
     */
    private static boolean initialized = false;

    public StartAppAdAdapter(Context context, int id) {
        super(context, id);
    }

    @Override
    public void onSettingsUpdated(Activity acty, HashMap<String, String> params) {
        if (acty != null) {
            // A null activity keeps the previously stored one.
            this.activity = acty;
        }

        if (params != null) {
            String devId = params.get("sad_id");
            String appId = params.get("sa_id");
            // A missing key keeps the earlier value. Empty strings are accepted as they are.
            if (devId != null) {
                this.devId = devId;
            }
            if (appId != null) {
                this.appId = appId;
            }
        }
    }

    @Override
    public boolean isCapableOfLoading() {
        return devId != null && appId != null && activity != null;
    }

    @Override
    public boolean loadAd() {
        if (devId == null || appId == null || activity == null) {
            return false;
        }

        // Locking on the class object guards the shared static flag across instances and threads.
        synchronized (this.getClass()) {
            if (!initialized) {
                StartAppSDK.init(activity, devId, appId, false);
                initialized = true;
            }
        }

        // One StartAppAd is created lazily and reused by every later load. It stays bound to the
        // activity that was current at creation.
        if (startAppAd == null)
            startAppAd = new StartAppAd(activity);
        // Passing this routes the load result to onReceiveAd or onFailedToReceiveAd below.
        startAppAd.loadAd(this);

        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    public StartAppAd getAd() {
        return startAppAd;
    }

    @Override
    public boolean displayAd() {
        if (!isAdAvailable())
            return false;

        // Passing this routes the display events to adDisplayed, adClicked and adHidden.
        startAppAd.showAd(this);
        return true;
    }

    @Override
    public boolean isAdAvailable() {
        // False before the first load, and otherwise whatever the ad reports as ready.
        return startAppAd == null ? false : startAppAd.isReady();
    }


    /*
     * StartApp callback functions
     */
    @Override
    public void onFailedToReceiveAd(Ad ad) {
        FuseLog.d(TAG, "Failed to load a Start App Ad");
        if (listener != null) {
            listener.onAdFailedToLoad(this);
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if (listener != null) {
            listener.onAdAvailable(this);
        }
    }

    @Override
    public void adClicked(Ad ad) {
        if (listener != null) {
            listener.onAdClicked(this);
            listener.onWillLeaveApp(this);
        }
    }

    @Override
    public void adDisplayed(Ad ad) {
        if (listener != null) {
            listener.onAdDisplayed(this);
        }

        // The start time is recorded only for rewarded ads, since only adHidden reads it to grant
        // the reward.
        if(this.isRewarded) {
            startDisplayTime = new Date();
        }
    }

    @Override
    public void adHidden(Ad ad) {
        if (listener != null) {
            listener.onAdClosed(this);

            if(this.isRewarded) {
                if (startDisplayTime != null) {
                    Date now = new Date();
                    long diff = now.getTime() - startDisplayTime.getTime();

                    // Date.getTime is in milliseconds, so rewardTimer is compared as milliseconds
                    // and must be strictly exceeded. For example, with rewardTimer 15000, a 16 s
                    // display grants the reward, while exactly 15000 ms does not.
                    if (diff > rewardTimer) {
                        listener.onRewardedVideoCompleted(this);
                    }
                }
            }
        }

        // Reset on every hide, so a hide without a preceding display grants no reward.
        startDisplayTime = null;
    }

    @Override
    public APIVersion providerVersion() {
            return new APIVersion(2, 4, 1, 1);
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
