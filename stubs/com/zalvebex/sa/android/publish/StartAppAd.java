// Stand-in for StartApp's interstitial (com.zalvebex.sa.android.publish.StartAppAd): a blank full-screen ad.
// loadAd loads it (onReceiveAd, or onFailedToReceiveAd before StartAppSDK.init); showAd shows it once
// (adDisplayed) until it ends after AD_DURATION_MILLIS or is closed (adHidden); a tap is a click (adClicked)
// that leaves the ad. Listeners are called on the main thread.
package com.zalvebex.sa.android.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class StartAppAd extends Ad {

    public static final long AD_DURATION_MILLIS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Unlike StartApp, which fetches an ad over the network, this stub loads nothing and answers
     * on the main thread's next turn.
     */
    public void loadAd(final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.isInitialized()) {
                    ready = true;
                    listener.onReceiveAd(StartAppAd.this);
                } else {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View blank = new View(context);
        blank.setBackgroundColor(Color.BLACK);
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.adClicked(StartAppAd.this);
                dialog.dismiss();
            }
        });
        dialog.setContentView(blank);
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(end);
                listener.adHidden(StartAppAd.this);
            }
        });
        dialog.show();
        listener.adDisplayed(this);
        handler.postDelayed(end, AD_DURATION_MILLIS);
        return true;
    }
}
