// Stand-in for LiveRail's VPAID event (com.zalvebex.lr.library.events.VPAIDEvent, an obfuscated LiveRail package).
package com.zalvebex.lr.library.events;

public class VPAIDEvent {

    private final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
