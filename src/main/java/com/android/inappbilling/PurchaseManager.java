/*
 * Process-wide singleton holding the extension's purchase state. It keeps a pending product ID in
 * memory, the current activity, and two private SharedPreferences files: purchaseInfo (product ID,
 * response, signed data, signature, token) and transactionInfo (product ID). The preference
 * handles are opened lazily from the activity on first use, so setActivity has to be called before
 * any read or write. hasPurchase counts a non-empty stored product ID as a purchase. The clear
 * methods overwrite values with empty strings instead of removing keys.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class PurchaseManager {

	private String pendingItem = "";
	private Activity activity;	
	/**
	 * The instance is created eagerly when the class loads, so getInstance never returns null.
	 */
	private static PurchaseManager instance = new PurchaseManager();
	private SharedPreferences purchasePrefs;
	private SharedPreferences transactionPrefs;
	
	private PurchaseManager(){
		Log.d("Manager", "Create Instance.");
	}
	
	public static PurchaseManager getInstance(){
		return instance;
	}
	
	private void initPurchasePrefs() {
		if (activity != null){
			// Once opened, the handle is kept, and later setActivity calls do not reopen it. If
			// the activity is still null, the handle stays null.
			purchasePrefs = activity.getSharedPreferences("purchaseInfo", Activity.MODE_PRIVATE);
		}
	}
	
	private void initTransactionPrefs(){
		if (activity != null){
			transactionPrefs = activity.getSharedPreferences("transactionInfo", Activity.MODE_PRIVATE);
		}
	}
	
	final void setActivity(Activity activity){
		this.activity = activity;
	}
	
	final void savePurchase(String productId, String response, String signedData, String signature){
		if (purchasePrefs == null){
			initPurchasePrefs();
		}
		SharedPreferences.Editor editor = purchasePrefs.edit();
		editor.putString("productId", productId);
		editor.putString("response", response);
		editor.putString("signedData", signedData);
		editor.putString("signature", signature);
		// commit writes the values synchronously before returning.
		editor.commit();
	}
	
	public final void setPendingItem(String item) {
		pendingItem = item;
	}
	
	public final String getPendingItem() {
		return pendingItem;
	}
	
	final void saveToken(String token){
		if (purchasePrefs == null){
			initPurchasePrefs();
		}
		SharedPreferences.Editor editor = purchasePrefs.edit();
		editor.putString("token", token);
		editor.commit();
	}
	
	public final void finishActivity() {
		if( activity != null ) {
			activity.finish();
		}
	}
	
	final void saveTransactionProductId(String productId){
		if (transactionPrefs == null){
			initTransactionPrefs();
		}
		SharedPreferences.Editor editor = transactionPrefs.edit();
		editor.putString("productId", productId);
		editor.commit();
	}
	
	public final String getPurchaseData() {
		if (purchasePrefs == null){
			initPurchasePrefs();
		}

		String productId = purchasePrefs.getString("productId", "");
		String response = purchasePrefs.getString("response", "");
		String signedData = purchasePrefs.getString("signedData", "");
		String signature = purchasePrefs.getString("signature", "");

		// For example, productId "p1", response "0" and an empty signed data and signature give
		// "p1;0;;". Empty preferences give ";;;".
		return String.format("%s;%s;%s;%s",productId, response, signedData, signature);
	}
	
	public final boolean hasPurchase() {
		if (purchasePrefs == null){
			initPurchasePrefs();
		}
		String productId = purchasePrefs.getString("productId", "");
		return !TextUtils.isEmpty(productId);
	}
	
	public final void clearPurchase() {
		// Blanking productId makes hasPurchase return false. The stored token is not touched.
		savePurchase("", "", "", "");
	}
	
	final String getToken(){
		if (purchasePrefs == null){
			initPurchasePrefs();
		}
		return purchasePrefs.getString("token", "");
	}

	final String getTransactionProductId(){
		if (transactionPrefs == null){
			initTransactionPrefs();
		}
		return transactionPrefs.getString("productId", "");
	}
	
	final void clearTransaction(){
		saveTransactionProductId("");
	}
}
