/*
 * Parses one purchase's JSON and keeps the raw text beside the order id, sku and token that
 * consume needs; optString gives an empty string for a missing key, and text that is not a JSON
 * object makes the constructor throw JSONException.
 */
package com.android.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase data that Google Play returns.
 */
public class Purchase {
	String sku;
	String token;
	String orderId;
	String originalJson;

	public Purchase(String purchaseData) throws JSONException {
		originalJson = purchaseData;
		JSONObject o = new JSONObject(purchaseData);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
