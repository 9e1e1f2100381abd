// Stand-in for the Fuse SDK's version number (com.zalvebex.ads.APIVersion) that ad adapters report.
package com.zalvebex.ads;

public class APIVersion {

    private final int[] parts;

    public APIVersion(int... parts) {
        this.parts = parts.clone();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                s.append('.');
            }
            s.append(parts[i]);
        }
        return s.toString();
    }
}
