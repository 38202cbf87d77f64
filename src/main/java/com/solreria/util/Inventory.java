package com.solreria.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the asked products' details that an inventory query found.
 */
public class Inventory {
	/**
	 * Keyed by sku in arrival order. A second entry for the same sku replaces the first but keeps
	 * the first one's place.
	 */
	private final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.sku, details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.sku, purchase);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchaseMap.values());
	}

	public int getSkuMapSize() {
		return skuMap.size();
	}

	/** The currency code of the products' prices, the part that GooglePay.getProductPrice strips. */
	public String getPayName() {
		// Only the first product's currency is read. With no details fetched, the result is an
		// empty string.
		return skuMap.isEmpty() ? "" : skuMap.values().iterator().next().currencyCode;
	}
}
