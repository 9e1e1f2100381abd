// Stand-in for the AdX install/event tracking SDK (com.AdX.tag.AdXConnect): events are logged, nothing is sent.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        Log.d("AdXConnect", "event " + event + " data=" + data + " currency=" + currency);
    }
}
