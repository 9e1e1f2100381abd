// Stand-in for the Fuse SDK's default ad callback (com.zalvebex.util.FuseAdCallbackImpl): does nothing on any event.
package com.zalvebex.util;

public class FuseAdCallbackImpl extends FuseAdCallback {

    public FuseAdCallbackImpl() {
    }
}
