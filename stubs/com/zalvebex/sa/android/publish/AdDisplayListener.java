// Stand-in for StartApp's display listener (com.zalvebex.sa.android.publish.AdDisplayListener).
package com.zalvebex.sa.android.publish;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);
}
