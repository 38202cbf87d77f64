/*
 * Wraps the bound billing service in steps that share one connection: startSetup binds and sets
 * mService once the service connects, and queryInventoryAsync, launchPurchaseFlow and consumeAsync
 * all call through mService, so they need setup's listener to have reported first. The inventory
 * and consume calls each run on a new thread and hand their result to the main looper through
 * answer. A purchase takes two calls: launchPurchaseFlow records the request code and listener,
 * and the activity's result must then be passed to handleActivityResult, which answers that
 * pending purchase once. dispose unbinds and drops any pending purchase.
 */
package com.solreria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's in-app billing service, API version 3, for products of type "inapp". The
 * async calls work off the UI thread and answer on it. Every purchase's signature is checked
 * against the app's public key.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative. IabResult.isSuccess treats only 0 as success, so each
	 * of these reads as a failure.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so every listener answered through answer runs on the UI thread,
	 * whatever thread produced the result.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Together with mPurchaseListener this marks the one pending purchase; it starts at 0, but a
	 * non-null listener is also needed before a result is taken.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds to Play's billing service and asks whether it supports in-app billing. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no service resolves, nothing is bound, so mServiceConn stays null and dispose has
		// nothing to unbind.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			// Posted rather than called, so the listener runs on a later turn of the main looper,
			// after startSetup has returned.
			answer(new Runnable() {
				public void run() {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
				}
			});
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// Play's answer becomes the result code as is, so any non-zero answer, such as
					// 3, yields a failing result.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v3 support.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds only if startSetup got as far as binding. Clearing the listener makes a later
	 * handleActivityResult return false.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** Finds the owned purchases and, when asked, the details of the given products. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				// Filled as pages arrive, so after an error the listener still gets whatever was
				// gathered, alongside the failing result.
				final Inventory inv = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					String continueToken = null;
					// Pages through owned purchases: each getPurchases call may return a
					// continuation token, and a null or empty token ends the loop. A failing page
					// breaks out with its code kept in result.
					do {
						Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
						int response = getResponseCode(owned);
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory (querying owned items).");
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are matched by index. A purchase that fails
						// verification is logged and left out, but the overall result stays
						// successful.
						for (int i = 0; i < data.size(); i++) {
							if (verifyPurchase(data.get(i), signatures.get(i))) {
								inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
							} else {
								Log.w(TAG, "Purchase signature verification FAILED, not adding: " + data.get(i));
							}
						}
						continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (!TextUtils.isEmpty(continueToken));
					// Details are fetched only when the owned-items query succeeded and a
					// non-empty list was asked for. Otherwise the inventory has no details and its
					// getPayName is "".
					if (result.isSuccess() && querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
						Bundle query = new Bundle();
						// Copied because the Bundle call needs an ArrayList, whatever List the
						// caller passed.
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
						Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
						int response = getResponseCode(details);
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
						} else {
							// A malformed entry throws JSONException, which the outer catch turns
							// into -1001.
							for (String json : details.getStringArrayList("DETAILS_LIST")) {
								inv.addSkuDetails(new SkuDetails(json));
							}
						}
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				answer(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks Play for a buy intent and starts its purchase screen for result; the answer comes back
	 * through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData)
			throws RemoteException, IntentSender.SendIntentException {
		// Exceptions here are not caught; they reach the caller, as the throws clause declares.
		// extraData is passed as the purchase's developer payload.
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		final int response = getResponseCode(buyIntentBundle);
		// On refusal nothing is stored, so no pending purchase exists and handleActivityResult
		// will return false for this request.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			answer(new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				}
			});
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// Stored before the screen starts, which replaces any earlier pending purchase.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	/** Takes the purchase screen's answer; returns false for a result that isn't its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed: a different request code (for example 7 while 0 is pending), or
		// no pending purchase at all (none launched, already answered, or disposed), returns false
		// so the caller can handle the result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so each purchase is answered once, and a repeated
		// result with the same code returns false.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as 0 through getResponseCode.
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		IabResult result;
		Purchase purchase = null;
		// Outcomes: RESULT_OK with code 0 goes on to verification. RESULT_OK with any other code
		// passes Play's code through. RESULT_CANCELED gives -1005 whatever the code. Any other
		// result code, such as RESULT_FIRST_USER, gives -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
			} else if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					// A JSONException from parsing becomes -1002, not a thrown exception.
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(responseCode, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		// Called directly on the caller's thread, unlike the async operations that post through
		// answer.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase at Play by its token. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Consumes by token alone, without verifying the signature. A non-zero answer,
					// such as a token that was already consumed, yields a failing result that
					// names the sku.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.sku : "Error consuming sku " + purchase.sku);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult finalResult = result;
				answer(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** Checks the purchase data's SHA1withRSA signature against the Base64 X.509 public key. */
	boolean verifyPurchase(String signedData, String signature) {
		// The key is decoded on every call. A key string that doesn't decode to an RSA X.509 key,
		// bad signature Base64 or a mismatch all return false after logging, so this method
		// doesn't throw.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string as received, so the
			// data must be passed on unchanged.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	private static int getResponseCode(Bundle bundle) {
		// A null bundle or a missing code reads as 0. The value is taken as a Number, so either
		// Integer or Long works.
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}

	private void answer(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	/**
	 * Logs only after enableDebugLogging(true); warnings and errors are logged regardless.
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
