/*
 * Base class for payment platforms, holding the order-map keys and the state its subclasses share:
 * the host activity, setup and purchase states, and the last error message. Each method is a
 * default that does nothing or returns a fixed true, false, zero or empty value, so a platform
 * overrides only what it supports; GooglePay reads KEY_CODE, KEY_NAME and KEY_ID from the order in
 * startPay.
 */
package com.solreria.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public class PayPlat {
	public static final String KEY_PRICE = "price";
	public static final String KEY_CODE = "code";
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";
	public static final String KEY_DETAIL = "detail";
	protected Activity mainActivity = null;
	protected PayState payState = PayState.PAY_INITING;
	protected String errorMessage = "";
	protected PayInitState payInitState = PayInitState.NOT_INIT;
	protected Bundle savedInstanceState = null;

	public boolean init(Activity activity, Bundle savedInstanceState) {
		return true;
	}

	public void destroy() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean startPay(Map<String, String> order) {
		return true;
	}

	public int getPayState() {
		return 0;
	}

	public String getProductPrice(String productId) {
		return "";
	}

	public String getProductPayName(){
		return "";
	}
	public int getProductSize() {
		return 0;
	}

	public String getErrorMessage() {
		return "";
	}

	public boolean requestProductList(List<String> idsList) {
		return true;
	}
}
