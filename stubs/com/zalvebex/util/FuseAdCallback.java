// Stand-in for the Fuse SDK's ad callback (com.zalvebex.util.FuseAdCallback, an obfuscated Fuse package): a class
// whose methods FuseAPI calls about an ad zone. Every method is concrete and empty; apps override what they need.
package com.zalvebex.util;

public class FuseAdCallback {

    public FuseAdCallback() {
    }

    public void adAvailabilityResponse(int available, int error) {
    }

    public void adDisplayed() {
    }

    public void adWillClose() {
    }

    public void videoCompleted(String zone) {
    }

    public void rewardedVideoCompleted(String zone) {
    }

    public void adClicked() {
    }

    public void adFailedToLoad() {
    }

    public void adWillLeaveApp() {
    }
}
