// Stand-in for StartApp's SDK set-up (com.zalvebex.sa.android.publish.StartAppSDK): records the account ids.
package com.zalvebex.sa.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    private static String developerId;
    private static String applicationId;

    /**
     * returnAds is ignored here; the real SDK uses it for return ads.
     */
    public static void init(Context context, String devId, String appId, boolean returnAds) {
        developerId = devId;
        applicationId = appId;
        Log.d("StartAppSDK", "init developer " + devId + ", app " + appId);
    }

    static boolean isInitialized() {
        return developerId != null && applicationId != null;
    }
}
