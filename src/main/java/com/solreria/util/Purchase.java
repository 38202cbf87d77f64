/*
 * Parses productId, developerPayload and purchaseToken with optString, so a missing field becomes
 * "" and only malformed JSON throws. The signature is kept as given and isn't checked here.
 */
package com.solreria.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play's purchase data JSON gives it, with its signature.
 */
public class Purchase {
	final String sku;
	private final String developerPayload;
	private final String token;
	final String signature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.sku = json.optString("productId");
		this.developerPayload = json.optString("developerPayload");
		this.token = json.optString("purchaseToken");
		this.signature = signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase(" + sku + ", " + token + ")";
	}
}
