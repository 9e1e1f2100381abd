/*
 * Wraps the in-app billing helper behind one shared instance so the app can buy consumable coin
 * products and look up product details. setupHelper must run first. Its asynchronous callback sets
 * mReady, and until then purchase fails at once. A purchase chains three callbacks: the purchase
 * flow finishes, consumeItem queries the inventory, then the matching purchase is consumed, and
 * only after that is the caller told of success. Each purchase call replaces the listener fields,
 * and the inventory and consume steps read those fields at the moment they run.
 */
package com.cysalor.sssq.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.inappbilling.util.IabHelper;
import com.inappbilling.util.IabHelper.OnConsumeFinishedListener;
import com.inappbilling.util.IabHelper.OnIabPurchaseFinishedListener;
import com.inappbilling.util.IabHelper.QueryInventoryFinishedListener;
import com.inappbilling.util.IabResult;
import com.inappbilling.util.Inventory;
import com.inappbilling.util.Purchase;
import com.cysalor.sssq.application.SkySportsApp;
import com.zendenia.internal.tools.RWLog;

import java.util.ArrayList;
import java.util.UUID;

public class CoinPurchase {


	private static final String TAG = CoinPurchase.class.getSimpleName();

	private static volatile CoinPurchase mInstance = null;
	
	/**
	 * Creates the shared instance on first use. The method is synchronized so two threads cannot
	 * both create one, but the constructor is public, so other instances can still be made.
	 */
	public static synchronized CoinPurchase getInstance() {
		if (mInstance == null) {
			mInstance = new CoinPurchase();
		}

		return mInstance;
	}

	public interface OnPurchaseCoinListener
	{
		void onPurchaseSuccess(Purchase sku, String mSKU);
		void onPurchaseFail(String mSKU, String errorMsg);		
	}

	public interface OnPriceQueryListener
	{
		void onQuerySuccess(Inventory items);
		void onQueryFail(String errorMsg);		
	}
	
	OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	QueryInventoryFinishedListener mReceivedInventoryListener,  mQueryInventoryFinishedListener;
	OnConsumeFinishedListener mConsumeFinishedListener;
	
	IabHelper mHelper;
	
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	boolean mReady = false;
	/**
	 * The helper is built with the application context rather than an Activity, and it still needs
	 * setupHelper before purchase can go ahead.
	 */
	public CoinPurchase() {
		dispose();
		mHelper = new IabHelper(SkySportsApp.getInstance().getAppContext(), base64EncodedPublicKey);

	}


	public void setupHelper()
	{
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d("IAP", "In-app Billing setup failed: " +
							result);
				} else {
					// Hooray, IAB is fully set up.
					Log.d("IAP", "In-app Billing is set up OK");
					// Only this success path sets mReady. If setup fails, every later purchase
					// call reports failure.
					mReady = true;
				}
			}
		});
	}

	/**
	 * Each purchase gets a fresh random UUID, which is handed to the purchase flow. Nothing here
	 * checks it afterwards.
	 */
	private String getDeveloperPayload() 
	{
		return UUID.randomUUID().toString();
	}

	public void purchase(final Activity context, final String sku, final OnPurchaseCoinListener listener)
	{
		// Reports failure through the listener rather than throwing, so callers handle "not set up
		// yet" like any other failed purchase.
		if(!mReady)
		{
			listener.onPurchaseFail(sku, "Could not get the purchase from the server, try again in a few seconds");			
			Log.e(TAG, "mHelper isn't ready yet, have you called setupHelper()?");
		}
		else
		{
			mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() 
			{
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
				{
					if (result.isFailure()) 
					{
						RWLog.d(result.getMessage());
						listener.onPurchaseFail(sku, result.getMessage());
					}
					else if (purchase.getSku().equals(sku)) 
					{
						// Consuming begins with a fresh inventory query. If the returned SKU
						// differs from the requested one, no listener method is called.
						consumeItem();
					}

				}
			};			
			mReceivedInventoryListener = new QueryInventoryFinishedListener() 
			{
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
				{
					if (result.isFailure()) 
					{
						RWLog.d(result.getMessage());
						listener.onPurchaseFail(sku, result.getMessage());
					} 
					else 
					{	
						// The field is read when this callback runs, not when the listener is
						// created, so mConsumeFinishedListener, assigned just below, is already
						// set by then.
						mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
					}
				}

			};
			mConsumeFinishedListener = new OnConsumeFinishedListener() 
			{
				public void onConsumeFinished(Purchase purchase, IabResult result) 
				{
					if (result.isSuccess()) 
					{
						listener.onPurchaseSuccess(purchase, sku);
					}
					else 
					{
						RWLog.d(result.getMessage());
						listener.onPurchaseFail(sku, result.getMessage());
					}
				}
			};
			// 10001 is the request code for this flow. The Activity's result must be passed to
			// handleActivityResult for mPurchaseFinishedListener to fire.
			mHelper.launchPurchaseFlow(context, sku, 10001,   
					mPurchaseFinishedListener, getDeveloperPayload());
		}
	}

	/**
	 * Requests details for the given SKUs along with the owned items, and reports the result only
	 * through the listener.
	 */
	public void query(ArrayList<String> skus, final OnPriceQueryListener listener)
	{

		mQueryInventoryFinishedListener = new QueryInventoryFinishedListener() {


			
			@Override
			public void onQueryInventoryFinished(IabResult result,
					Inventory inv) {
				if(result.isSuccess())
				{
					RWLog.d("GOT");
					listener.onQuerySuccess(inv);
				}
				else
				{
					RWLog.d(result.getMessage());
					listener.onQueryFail(result.getMessage());
					
				}				
			}
		};
		// If another helper operation is still running, no query starts and the listener gets no
		// callback at all.
		if(!mHelper.mAsyncInProgress)
			mHelper.queryInventoryAsync(true, skus, mQueryInventoryFinishedListener);
	}
	

	/**
	 * Must run after purchase has assigned mReceivedInventoryListener, because this call passes
	 * that field to the helper.
	 */
	public void consumeItem()
	{
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}



	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Pass on the activity result to the helper for handling
		return mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Afterwards mHelper is null. Of the methods here, only handleActivityResult checks for that.
	 */
	public void dispose()
	{
		if (mHelper != null) mHelper.dispose();
		mHelper = null;   
	}


}
