// Stand-in for the in-app billing sample helper (com.inappbilling.util.IabHelper, TrivialDrive's wrapper around
// Google Play billing). There is no store here: setup succeeds, inventory queries find nothing owned and list no
// product details, and a purchase answers unpaid. Only a test's own call to setPurchasesPaid(true) makes a purchase
// go through; it is then owned (across helpers, like a Play account) until it is consumed.
// Listeners are called on the main thread, after the call returns, as the real helper does.
package com.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    private static boolean purchasesPaid = false;
    private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

    public boolean mAsyncInProgress = false;
    private boolean mSetupDone = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Test hook: whether the next purchases are paid (false, the default, answers every purchase unpaid). */
    public static void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        final boolean paid = purchasesPaid;
        // Unlike the sample helper, a call made while another operation is pending does not throw
        // IllegalStateException; the flag is only set and cleared.
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                // Without setup, the error reaches the listener; the sample helper throws
                // IllegalStateException from the launch call instead.
                if (!mSetupDone) {
                    listener.onIabPurchaseFinished(notSetUp(), null);
                } else if (!paid) {
                    Log.d(TAG, "purchase of " + sku + " not paid");
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase not paid."), null);
                } else {
                    Purchase purchase = new Purchase(sku, extraData, UUID.randomUUID().toString());
                    synchronized (ownedPurchases) {
                        ownedPurchases.put(sku, purchase);
                    }
                    Log.d(TAG, "purchase of " + sku + " paid");
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No purchase activity is started, so there is no result to take.
        return false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (!mSetupDone) {
                    listener.onQueryInventoryFinished(notSetUp(), null);
                    return;
                }
                Inventory inventory = new Inventory();
                synchronized (ownedPurchases) {
                    for (Purchase p : ownedPurchases.values()) {
                        inventory.addPurchase(p);
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (!mSetupDone) {
                    listener.onConsumeFinished(purchase, notSetUp());
                    return;
                }
                boolean owned;
                synchronized (ownedPurchases) {
                    // Ownership is matched by object identity with the stored purchase, whereas
                    // the sample helper consumes by the purchase's token.
                    owned = purchase != null && ownedPurchases.get(purchase.getSku()) == purchase;
                    if (owned) {
                        ownedPurchases.remove(purchase.getSku());
                    }
                }
                if (owned) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
                }
            }
        });
    }

    public void dispose() {
        // Only clears setup, so later calls report "not set up" through their listeners; the
        // sample helper throws IllegalStateException once disposed.
        mSetupDone = false;
    }

    private IabResult notSetUp() {
        return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
    }
}
