/*
 * Maps sku to the Purchase read by IabHelper.queryInventory; a second purchase with the same sku
 * replaces the first, and getPurchase returns null for an sku not owned.
 */
package com.android.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns, by sku.
 */
public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}
}
