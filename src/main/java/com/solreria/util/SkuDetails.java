/*
 * Reads productId, price and price_currency_code with optString, so a missing field becomes "".
 * Malformed JSON throws JSONException, which IabHelper's inventory query reports as a failure.
 */
package com.solreria.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Play's SKU details JSON gives them.
 */
public class SkuDetails {
	final String sku;
	private final String price;
	final String currencyCode;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject json = new JSONObject(jsonSkuDetails);
		this.sku = json.optString("productId");
		this.price = json.optString("price");
		this.currencyCode = json.optString("price_currency_code");
	}

	public String getPrice() {
		return price;
	}
}
