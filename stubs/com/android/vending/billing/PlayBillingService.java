/*
 * Stand-in for Google Play's billing service (a billing service is not rebuilt). It sells the
 * products of a catalogue that the run gives it and answers unpaid: nothing is owned, and its
 * purchase screen answers that nothing was paid. Only a test's own markPaid makes the screen return
 * a purchase, and the signature on it is random bytes that no public key accepts.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3,
			ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;
	private final Context context;
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private final Set<String> paid = new HashSet<String>();

	public PlayBillingService(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String price, String currency) {
		catalogue.put(sku, json("productId", sku, "type", "inapp", "price", price,
				"price_currency_code", currency));
	}

	/** For tests only: the next purchase of sku is paid. */
	public void markPaid(String sku) {
		paid.add(sku);
	}

	/** Play's purchase screen: the result data it returns for a buy intent, with RESULT_OK. */
	public synchronized Intent purchaseScreen(Intent buyIntent) {
		String sku = buyIntent.getStringExtra("sku");
		if (!paid.remove(sku)) {
			return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
		}
		String token = UUID.randomUUID().toString();
		String data = json("orderId", token, "packageName", context.getPackageName(), "productId",
				sku, "developerPayload", buyIntent.getStringExtra("developerPayload"),
				"purchaseToken", token);
		owned.put(token, data);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Play also supports "subs"; this stub answers BILLING_UNAVAILABLE for it.
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
			Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku));
			}
		}
		Bundle answer = response(OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		// Play refuses an sku already owned with ITEM_ALREADY_OWNED; this stub never checks
		// ownership here.
		if (!catalogue.containsKey(sku)) {
			return response(ITEM_UNAVAILABLE);
		}
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle answer = response(OK);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < owned.size(); i++) {
			signatures.add(signature());
		}
		// Play also returns INAPP_PURCHASE_ITEM_LIST and a continuation token; this stub omits
		// both and ignores type.
		Bundle answer = response(OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String signature() {
		byte[] bytes = new byte[256];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static String json(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map).toString();
	}
}
