/*
 * Implements the payment platform on top of IabHelper in-app billing. init creates the helper and
 * starts setup, and mSetupFinishListener later moves payInitState to INIT_SUC or INIT_FAIL.
 * requestProductList queries the inventory on the UI thread and stores it in products, which the
 * price, name and size getters read. startPay launches a purchase tagged with the order's code as
 * developer payload; the purchase listener checks that payload and hands matching purchases to
 * consumeAsync, and each finished consumption reports success. Results reach the activity through
 * payCallBack, 0 for success and 1 for failure, while payState and errorMessage keep the latest
 * outcome.
 */
package com.solreria.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solreria.shadowWar.shadowWar;
import com.solreria.util.IabHelper;
import com.solreria.util.IabResult;
import com.solreria.util.Inventory;
import com.solreria.util.Purchase;
import com.solreria.util.SkuDetails;

import java.util.List;
import java.util.Map;

public class GooglePay extends PayPlat {

	private IabHelper mHelper = null;
	private String TAG = "";
	private Inventory products = null;
	private String payLoad = "";

	private String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public int getProductSize() {
		// Counts the purchases in the last queried inventory, not its SKU details; it is 0 before
		// any query and after a failed one, which sets products to null.
		return products == null ? 0 : products.getAllPurchases().size();
	}

	@Override
	public String getProductPrice(String id) {
		// products is used without a null check, so a successful requestProductList must come
		// first.
		SkuDetails detail = products.getSkuDetails(id);
		if (detail != null) {
			String price = detail.getPrice();
			char[] priceChar = price.toCharArray();
			int numberStart = 0;
			// Strips a currency prefix at the first digit or '.', e.g. "US$1.99" stops at index 3
			// and returns "1.99"; if there is no digit, numberStart stays 0 and the whole price is
			// returned.
			for (int i = 0; i < priceChar.length; ++i) {
				if (Character.isDigit(priceChar[i]) || priceChar[i] == '.') {
					numberStart = i;
					break;
				}
			}
			return price.substring(numberStart);
		}
		return "";
	}

	@Override
	public String getProductPayName() {
		return products == null || products.getSkuMapSize() <= 0 ? ""
				: products.getPayName();
	}

	@Override
	public boolean requestProductList(final List<String> idsList) {
		final shadowWar mainApp = (shadowWar) mainActivity;
		// In the failed and in-progress setup states the callback fires at once with 1 and false
		// is returned; any other state starts the query and returns true.
		if (payInitState == PayInitState.INIT_FAIL) {
			mainApp.payCallBack(1);
		} else if (payInitState == PayInitState.INIT_ING) {
			errorMessage = "The billing is Setuping!Please wait!";
			mainApp.payCallBack(1);
		} else {
			// The query is posted to the activity's UI thread, so its result reaches the listener
			// only after this method has returned.
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					mHelper.queryInventoryAsync(true, idsList,
							new IabHelper.QueryInventoryFinishedListener() {

								@Override
								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {
									Log.d(TAG, "test setup finished is finished!");
									// A failed query marks setup as failed and clears products, so
									// startPay refuses orders until a later query succeeds.
									if (result.isFailure()) {
										payInitState = PayInitState.INIT_FAIL;
										payState = PayState.PAY_INITFAIL;
										errorMessage = result.getMessage();
										products = null;
										mainApp.payCallBack(1);
									} else {
										payInitState = PayInitState.INIT_SUC;
										payState = PayState.PAY_WAIT;
										errorMessage = "";
										products = inventory;
										// Inventory purchases are still unconsumed; the first goes
										// to consumeAsync, and mConsumeFinishedListener continues
										// from there.
										List<Purchase> unconsumedPurchases = products
												.getAllPurchases();
										if (unconsumedPurchases.size() > 0) {
											mHelper.consumeAsync(unconsumedPurchases
													.get(0),
													mConsumeFinishedListener);
										}
										mainApp.payCallBack(0);
									}
								}
							});
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public boolean init(Activity activity, Bundle savedInstanceState) {
		mainActivity = activity;
		this.savedInstanceState = savedInstanceState;
		TAG = activity.getPackageName();
		// mSetupFinishListener later replaces the in-progress states set below with the setup
		// outcome.
		mHelper = new IabHelper(mainActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(mSetupFinishListener);
		payInitState = PayInitState.INIT_ING;
		payState = PayState.PAY_INITING;
		return true;
	}

	@Override
	public void destroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity has to forward its results here, after init, for the purchase flow to
		// finish and mIabPurchaseFinishedListener to run.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean startPay(Map<String, String> order) {
		// Orders are refused until setup or a product query has succeeded, and while a purchase is
		// already in progress.
		if (payInitState != PayInitState.INIT_SUC) {
			errorMessage = "In the billing module initialization, please retry later!";
			return false;
		}
		if (payState == PayState.PAY_ING)
			return false;
		// The order's code is kept in payLoad so the purchase listener can check the returned
		// purchase carries the same payload.
		String payload = order.get(KEY_CODE);
		payLoad = payload;

		String productName = order.get(KEY_NAME);
		String productId = order.get(KEY_ID);

		if (payload == null || productName == null || productId == null) {
			payState = PayState.PAY_FAIL;
			errorMessage = "parameter error!";
			return false;
		}
		try {
			mHelper.launchPurchaseFlow(mainActivity, productId, 0,
					mIabPurchaseFinishedListener, payload);
			payState = PayState.PAY_ING;
			errorMessage = "";
		} catch (Exception e) {
			payState = PayState.PAY_ING;
			errorMessage = e.getMessage();
			return false;
		}
		return true;
	}

	@Override
	public int getPayState() {
		return payState.ordinal();
	}

	/**
	 * Records the setup outcome only in the state fields and errorMessage; the activity gets no
	 * callback here.
	 */
	private IabHelper.OnIabSetupFinishedListener mSetupFinishListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			Log.d(TAG, "Setup finished.");
			if (!result.isSuccess()) {
				payInitState = PayInitState.INIT_FAIL;
				payState = PayState.PAY_INITFAIL;
				errorMessage = result.getMessage();
			} else {
				payInitState = PayInitState.INIT_SUC;
				payState = PayState.PAY_WAIT;
				errorMessage = "";
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Query inventory finished.");
			shadowWar mainApp = (shadowWar) mainActivity;
			// A failed result, a payload different from the one sent, or an empty stored payload
			// reports failure with 1; only a matching purchase is consumed.
			if (result.isFailure() || !purchase.getDeveloperPayload().equals(payLoad) || payLoad.length() == 0) {
				payState = PayState.PAY_FAIL;
				errorMessage = result.getMessage();
				mainApp.payCallBack(1);
				return;
			}
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	/**
	 * Starts consuming the first purchase still listed in products, then sets PAY_SUC, puts the
	 * purchase token in errorMessage for getErrorMessage and calls payCallBack(0), whatever the
	 * consume result was.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			List<Purchase> unconsumedPurchases = products.getAllPurchases();
			if (unconsumedPurchases.size() > 0) {
				mHelper.consumeAsync(unconsumedPurchases.get(0),
						mConsumeFinishedListener);
			}
			shadowWar mainApp = (shadowWar) mainActivity;
			payState = PayState.PAY_SUC;
			errorMessage = purchase.getToken();
			mainApp.payCallBack(0);
		}
	};

}
