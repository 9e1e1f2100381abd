// Stand-in for the Apptentive feedback SDK (com.apptentive.android.sdk.Apptentive): events and the message centre
// are logged; there are no interactions to show, so engage answers false.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Apptentive {

    public static boolean engage(Activity activity, String event) {
        Log.d("Apptentive", "engage " + event);
        return false;
    }

    public static void showMessageCenter(Activity activity) {
        Log.d("Apptentive", "showMessageCenter");
    }
}
