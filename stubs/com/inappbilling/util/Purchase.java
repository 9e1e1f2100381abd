// Stand-in for the in-app billing sample helper (com.inappbilling.util.Purchase, TrivialDrive): one purchase.
package com.inappbilling.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    /**
     * Payload and token lack getters, unlike the sample's class.
     */
    Purchase(String sku, String developerPayload, String token) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + mSku + ", payload:" + mDeveloperPayload + ", token:" + mToken + ")";
    }
}
