package com.zalvebex.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ad adapters as the Fuse SDK, which loads them, runs them (README: run with -Dtest=AdAdaptersExample). For each
 * adapter it creates it, hands it a listener that prints each call and the ids it reads from its settings, loads an
 * ad, shows it once it is available and lets the stand-in's blank ad run to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersExample {

    @Test
    public void run() {
        // setup takes the activity through the lifecycle to resumed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> settings = new HashMap<>();
        settings.put("lr_id", "example-publisher");
        settings.put("sa_id", "example-app");
        settings.put("sad_id", "example-developer");
        // An array, so the lambda can set it.
        final boolean[] closed = new boolean[1];
        // Every listener method is taken to receive the adapter as its first argument; the cast
        // fails otherwise.
        AdAdapter.AdAdapterListener printer = (AdAdapter.AdAdapterListener) Proxy.newProxyInstance(
                AdAdapter.class.getClassLoader(), new Class<?>[]{AdAdapter.AdAdapterListener.class}, (proxy, method, args) -> {
                    System.out.println(((AdAdapter) args[0]).getName() + ": " + method.getName());
                    closed[0] |= method.getName().equals("onAdClosed");
                    return null;
                });

        for (AdAdapter adapter : new AdAdapter[]{new LiveRailAdAdapter(activity, 1), new StartAppAdAdapter(activity, 2)}) {
            // Reset for each adapter, so a close from the previous one does not end this adapter's
            // wait.
            closed[0] = false;
            adapter.listener = printer;
            adapter.onSettingsUpdated(activity, settings);
            System.out.println(adapter.getName() + ": loadAd " + adapter.loadAd());
            // A second of main-looper time lets the load callbacks run before the display.
            idle();
            System.out.println(adapter.getName() + ": displayAd " + adapter.displayAd());
            // LiveRail plays its ad in its own activity: Android starts it from the adapter's intent
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null)
                Robolectric.buildActivity(LRActivity.class, started).setup();
            // At most ten seconds per adapter, so an ad that never closes cannot hang the run.
            for (int i = 0; i < 10 && !closed[0]; i++)
                idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
