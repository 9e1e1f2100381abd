package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.zalvebex.ads.APIVersion;

import java.util.HashMap;

/**
 * Base of the ad network adapters: loads and shows ads of one provider and reports to a listener.
 */
public abstract class AdAdapter
{
    public interface AdAdapterListener
    {
        void onAdAvailable(AdAdapter adapter);

        void onAdFailedToLoad(AdAdapter adapter);

        void onAdDisplayed(AdAdapter adapter);

        void onAdFailedToDisplay(AdAdapter adapter);

        void onAdClicked(AdAdapter adapter);

        void onWillLeaveApp(AdAdapter adapter);

        void onAdSkipped(AdAdapter adapter);

        void onAdClosed(AdAdapter adapter);

        void onAdCompleted(AdAdapter adapter);

        void onRewardedVideoCompleted(AdAdapter adapter);
    }

    private final int id;

    protected AdAdapterListener listener;
    protected boolean isRewarded;
    /** ms an ad must be shown before a rewarded ad counts as watched */
    protected long rewardTimer;
    /** ms to wait for an ad to start; 0 waits without end */
    protected long timeout;

    public AdAdapter(Context context, int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public boolean doesAdLoadedActuallyMeanSomething()
    {
        return true;
    }

    public abstract String getName();

    public abstract void onSettingsUpdated(Activity activity, HashMap<String, String> params);

    public abstract boolean isCapableOfLoading();

    public abstract boolean loadAd();

    public abstract boolean displayAd();

    public abstract boolean isAdAvailable();

    public abstract APIVersion providerVersion();

    public abstract APIVersion adapterVersion();

    public abstract APIVersion minimumAPIVersion();
}
