// Stand-in for LiveRail's video ad view (com.zalvebex.lr.library.AdView, an obfuscated LiveRail package).
// It plays a blank ad: initAd loads it ("AdLoaded"); startAd starts it ("AdStarted", "AdVideoStart") and after
// AD_DURATION_SECONDS of play it ends ("AdVideoComplete", "AdStopped"). pauseAd/resumeAd hold and continue the clock;
// stopAd ends it early ("AdStopped"); a tap on the view is a click-through ("AdClickThru"). Events come on the main thread.
package com.zalvebex.lr.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvebex.lr.library.events.VPAIDEvent;
import com.zalvebex.lr.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends FrameLayout {

    public static final double AD_DURATION_SECONDS = 2.0;

    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean loaded = false;
    private boolean started = false;
    private boolean stopped = false;
    private boolean paused = false;
    private boolean playing = false;
    private boolean clockRunning = false;
    private long remainingMillis = (long) (AD_DURATION_SECONDS * 1000);
    private long resumedAt;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            clockRunning = false;
            remainingMillis = 0;
            fire("AdVideoComplete");
            end();
        }
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing && !stopped) {
                    fire("AdClickThru");
                }
            }
        });
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<VPAIDEventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * The params are ignored and AdLoaded always follows; the LiveRail view uses them to request
     * an ad.
     */
    public void initAd(Map<String, Object> params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                fire("AdLoaded");
            }
        });
    }

    public void startAd() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                if (!loaded) {
                    fire("AdError");
                    return;
                }
                playing = true;
                fire("AdStarted");
                fire("AdVideoStart");
                if (!paused && !stopped) {
                    startClock();
                }
            }
        });
    }

    public void pauseAd() {
        paused = true;
        stopClock();
    }

    public void resumeAd() {
        paused = false;
        if (playing && !stopped && !clockRunning) {
            startClock();
        }
    }

    public void stopAd() {
        if (started && !stopped) {
            stopClock();
            end();
        }
    }

    public double getAdDuration() {
        return started ? AD_DURATION_SECONDS : -2;
    }

    public double getAdRemainingTime() {
        if (!started) {
            return -2;
        }
        long left = clockRunning ? remainingMillis - (SystemClock.uptimeMillis() - resumedAt) : remainingMillis;
        return Math.max(0, left) / 1000.0;
    }

    private void startClock() {
        clockRunning = true;
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, remainingMillis);
    }

    private void stopClock() {
        if (clockRunning) {
            clockRunning = false;
            handler.removeCallbacks(complete);
            remainingMillis = Math.max(0, remainingMillis - (SystemClock.uptimeMillis() - resumedAt));
        }
    }

    private void end() {
        stopped = true;
        fire("AdStopped");
    }

    private void fire(String type) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            VPAIDEvent event = new VPAIDEvent(type);
            for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list)) {
                listener.onEvent(event);
            }
        }
    }
}
