// Stand-in for StartApp's load listener (com.zalvebex.sa.android.publish.AdEventListener).
package com.zalvebex.sa.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
