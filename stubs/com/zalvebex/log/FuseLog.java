// Stand-in for the Fuse SDK's logger (com.zalvebex.log.FuseLog): writes to android.util.Log.
package com.zalvebex.log;

import android.util.Log;

public class FuseLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
