// Stand-in for the in-app billing sample helper (com.inappbilling.util.SkuDetails, TrivialDrive): a product's
// store details. The billing stand-in has no store catalogue, so it never lists any.
package com.inappbilling.util;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + mSku + ", " + mPrice + ")";
    }
}
