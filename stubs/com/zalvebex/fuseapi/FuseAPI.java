// Stand-in for the Fuse SDK's entry point (com.zalvebex.fuseapi.FuseAPI, an obfuscated Fuse package).
// The game configuration Fuse would download is read from fusebox.properties beside this class.
// Ads: there is no interstitial to show, so every zone answers "not available" and displayAd reports a failed load.
// Level and currency registration are logged.
package com.zalvebex.fuseapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvebex.util.FuseAdCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FuseAPI {

    private static final String TAG = "FuseAPI";

    // Set by the real SDK's session start, which nothing calls here; readers fall back when they are null.
    public static String packageName;
    public static String appName;

    private static Properties gameConfiguration;

    public static synchronized String getGameConfigurationValue(String key) {
        if (gameConfiguration == null) {
            Properties properties = new Properties();
            InputStream in = FuseAPI.class.getResourceAsStream("fusebox.properties");
            if (in != null) {
                try {
                    properties.load(in);
                } catch (IOException e) {
                    Log.e(TAG, "Could not read the game configuration", e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            } else {
                Log.e(TAG, "No game configuration (fusebox.properties) on the classpath");
            }
            gameConfiguration = properties;
        }
        return gameConfiguration.getProperty(key);
    }

    public static void checkAdAvailable(final String zone, final FuseAdCallback callback) {
        Log.d(TAG, "checkAdAvailable " + zone + ": no ad");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.adAvailabilityResponse(0, 0);
            }
        });
    }

    public static void displayAd(final String zone, final FuseAdCallback callback) {
        Log.d(TAG, "displayAd " + zone + ": no ad to show");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.adFailedToLoad();
            }
        });
    }

    public static void registerLevel(int level) {
        Log.d(TAG, "registerLevel " + level);
    }

    public static void registerCurrency(int type, int balance) {
        Log.d(TAG, "registerCurrency " + type + " = " + balance);
    }
}
