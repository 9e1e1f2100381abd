/*
 * Shows a preloaded video ad full screen on behalf of LiveRailAdAdapter. onCreate finds the
 * adapter through the instance id in the launching intent, takes its AdView, registers event
 * listeners, lays the view out under a spinner and registers itself with the adapter, which makes
 * the adapter refuse to load while the ad is on screen. onResume starts the ad on the first resume
 * and arms an optional start timeout, and resumes it on later calls. Ad events are forwarded to
 * the adapter. A stop, an error or a timeout releases the view, clears the adapter's reference and
 * finishes the activity.
 */
package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvebex.log.FuseLog;
import com.zalvebex.lr.library.AdView;
import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

public class LRActivity extends Activity {
    private static final String TAG = "LRActivity";

    /**
     * Found through the adapter's static registry. A null lookup finishes the activity at once,
     * before any view is set.
     */
    LiveRailAdAdapter provider;
    AdView adView;

    private Handler handler;
    /**
     * Copied from the adapter's timeout. Zero or a negative value means no start timeout is armed.
     */
    private long startTimeoutMillis;

    private FrameLayout contentView;
    private ProgressBar progressBar;

    /**
     * Tells the first onResume, which calls startAd, apart from later ones, which call resumeAd.
     */
    private boolean hasStarted = false;
    /**
     * Stays true until the video start event or the first error. onError acts only while it is
     * true, so a failure is reported at most once and never after playback began.
     */
    private boolean isWaitingToPlay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Window window = getWindow();
        // A transparent window leaves the screen behind visible until the video actually starts.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A missing extra yields -1, which finds no adapter unless one was constructed with that
        // id.
        int instanceId = getIntent().getIntExtra(LiveRailAdAdapter.INSTANCE_ID, -1);
        provider = LiveRailAdAdapter.getInstance(instanceId);

        if (provider == null) {
            FuseLog.e(TAG, "Live rail ad provider instance not available, aborting");
            finish();
            return;
        }

        adView = provider.getAdView();

        // An Android view can have only one parent, and addView below would throw if this view
        // were still attached elsewhere.
        if (adView.getParent() != null) {
            FuseLog.e(TAG, "adView already in use, aborting");
            finish();
            return;
        }

        startTimeoutMillis = provider.getTimeout();

        // Posting on the main looper makes the timeout run on the UI thread, alongside the
        // lifecycle callbacks that touch adView.
        handler = new Handler(Looper.getMainLooper());

        //addListeners
        adView.addEventListener("AdStopped", onAdStopped);
        adView.addEventListener("AdVideoComplete", onAdCompleted);
        adView.addEventListener("AdClickThru", onAdClicked);
        adView.addEventListener("AdStarted", onAdStarted);
        adView.addEventListener("AdVideoStart", onVideoStarted);
        adView.addEventListener("AdSkipped", onAdSkipped);
        adView.addEventListener("AdError", onAdError);

        if (adView == null) {
            FuseLog.e(TAG, "No Ad available, aborting");
            finish();
            return;
        }

        contentView = new FrameLayout(this);
        contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressBar = new ProgressBar(this);

        // A 100 by 100 pixel spinner, centered, shown until the first video start event removes
        // it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        // The ad view is added first so the spinner, added second, is drawn on top of it.
        contentView.addView(adView);
        contentView.addView(progressBar);
        setContentView(contentView);

        provider.setLiveRailActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            if (!hasStarted) {
                adView.startAd();
                hasStarted = true;

                // Only the first start arms the timeout, so pausing and resuming does not add
                // further timers.
                if (startTimeoutMillis > 0) {
                    startTimeout();
                }
            } else {
                adView.resumeAd();
            }
        } else {
            FuseLog.i(TAG, "No AdView, finishing activity");
            finishActivity();
        }
    }

    /**
     * The posted runnable is not removed later. onTimeout checks adView for null, so once
     * releaseAdView or onDestroy has cleared it the callback does nothing.
     */
    private void startTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, startTimeoutMillis);
    }

    private void finishActivity() {
        // The adapter's reference is cleared first so that its loadAd is no longer blocked once
        // this activity is gone.
        provider.setLiveRailActivity(null);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pauseAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.stopAd();
            adView = null;
        }
    }

    /**
     * Listeners are detached before stopping, so that events the view raises afterwards no longer
     * reach this activity.
     */
    private void releaseAdView() {
        if (adView != null) {
            adView.removeEventListener("AdStopped", onAdStopped);
            adView.removeEventListener("AdVideoComplete", onAdCompleted);
            adView.removeEventListener("AdClickThru", onAdClicked);
            adView.removeEventListener("AdStarted", onAdStarted);
            adView.removeEventListener("AdVideoStart", onVideoStarted);
            adView.removeEventListener("AdError", onAdError);

            adView.stopAd();
        }
        adView = null;
    }

    /**
     * A negative ad duration when the timer fires counts as a failure to start. For example, with
     * a 5000 ms timeout and a duration still below zero at 5 s, onError reports the failure and
     * closes the activity.
     */
    private void onTimeout() {
        FuseLog.d(TAG, "onTimeout");

        if (adView != null && adView.getAdDuration() < 0) {
            FuseLog.d(TAG, "Remaining Time: " + adView.getAdRemainingTime());

            onError();
        }
    }

    /**
     * Synchronized with onVideoStarted so the flag check and its clearing cannot interleave. An
     * error arriving after the video started is ignored here, and the activity then waits for the
     * stop event.
     */
    private synchronized void onError() {
        if (isWaitingToPlay) {

            FuseLog.d(TAG, "onError");

            isWaitingToPlay = false;

            releaseAdView();

            if (provider != null) {
                provider.onError();
            }

            finishActivity();
        }
    }

    private synchronized void onVideoStarted() {
        FuseLog.d(TAG, "onVideoStarted");

        // Clearing the flag makes a later timeout or ad error a no-op in onError.
        isWaitingToPlay = false;
    }


    private final VPAIDEventListener onAdStarted = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdStarted");

            if (provider != null) {
                provider.onStarted();
            }
        }
    };

    private final VPAIDEventListener onVideoStarted = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {

            // The parent check makes this run only once: the first video start removes the spinner
            // and switches to a black background.
            if (progressBar.getParent() != null) {
                contentView.removeView(progressBar);
                contentView.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }

            onVideoStarted();
        }
    };

    private final VPAIDEventListener onAdClicked = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdClicked");

            if (provider != null) {
                provider.onClicked();
            }
        }
    };

    private final VPAIDEventListener onAdSkipped = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdSkipped");

            if (provider != null) {
                provider.onAdSkipped();
            }
        }
    };

    /**
     * Releases the view before notifying the adapter and finishing, so no further events from this
     * view reach the activity after it closes.
     */
    private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdStopped");

            releaseAdView();

            if (provider != null) {
                provider.onAdStopped();
            }

            finishActivity();
        }
    };

    /**
     * Completion is only reported. The activity stays open until the ad raises its stop event.
     */
    private final VPAIDEventListener onAdCompleted = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdCompleted");

            if (provider != null) {
                provider.onCompleted();
            }
        }
    };

    private final VPAIDEventListener onAdError = new VPAIDEventListener() {
        @Override
        public void onEvent(VPAIDEvent e) {
            FuseLog.d(TAG, "onAdError");

            onError();
        }
    };
}
