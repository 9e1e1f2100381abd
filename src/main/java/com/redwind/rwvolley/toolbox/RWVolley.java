package com.redwind.rwvolley.toolbox;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the process, built from the application context and started once.
 */
public class RWVolley {

    private static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueueFromApplication(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void cancelAll(Context context) {
        getRequestQueueFromApplication(context).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
