// Stand-in for the Crashlytics crash reporter (com.crashlytics.android.Crashlytics): start is logged, nothing is sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    public static void start(Context context) {
        Log.d("Crashlytics", "start for " + context.getPackageName());
    }
}
