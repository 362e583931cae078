/*
 * Wraps Google Play's billing service in steps that must run in order. startSetup binds the
 * service and marks the helper ready once billing support is confirmed. queryInventory,
 * launchPurchaseFlow and consume then call the bound service and turn each reply into an IabResult
 * for a listener. A purchase spans two calls: launchPurchaseFlow stores a request code and
 * listener, and the activity must pass its onActivityResult data to handleActivityResult, which
 * matches and clears that state. dispose unbinds and resets everything, so startSetup is needed
 * again before any further step.
 */
package com.android.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3): connects to the store's billing service, reads what the user
 * owns, runs the store's purchase screen and consumes bought items. Each step reports to its
 * listener on the calling thread; a step called before setup has succeeded, or setup called twice,
 * throws IllegalStateException.
 */
public class IabHelper {
	/**
	 * Zero is the service's success code; the negative codes are this class's own, used for
	 * failures on the device side such as a broken connection or an unreadable reply.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	/**
	 * Application context from the constructor, used for binding and for the package name sent
	 * with every service call.
	 */
	Context context;
	boolean debugLog = false;
	/**
	 * Turns true only after the service has connected and confirmed billing support; the steps
	 * after setup check it through checkSetupDone.
	 */
	boolean setupDone = false;
	/**
	 * Set by the connection callback, and set back to null on disconnect or dispose.
	 */
	IInAppBillingService service;
	ServiceConnection serviceConn;
	/**
	 * requestCode and purchaseListener describe the one purchase in progress; a new launch
	 * overwrites them, and handleActivityResult matches against them.
	 */
	int requestCode;
	OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/**
	 * finish tells the caller that the purchase flow is over and its screen may close.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase, boolean finish);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
		// The application context is kept, so the binding made in startSetup does not hold on to
		// an activity passed in here.
		this.context = context.getApplicationContext();
	}

	/**
	 * Turns debug logging on or off.
	 */
	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	/**
	 * Binds to Google Play's billing service and reports whether in-app billing works.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// setupDone is set only after a successful check inside onServiceConnected, so this throws
		// after a completed setup, not while a bind is still connecting.
		if (setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		serviceConn = new ServiceConnection() {
			// Runs when Android delivers the binder, after startSetup has returned; the listener
			// hears the outcome from here.
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					// A non-OK answer goes to the listener unchanged, so callers see the service's
					// own code, and setupDone stays false, so every later step throws.
					int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				// Marked ready before the listener runs, so the listener may go straight on to
				// queryInventory.
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the binder is dropped; serviceConn stays, so dispose can still unbind.
				service = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit; bindService rejects implicit service intents from
		// API 21 on.
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
			// Nothing was bound, so the connection is dropped and dispose will not try to unbind
			// it.
			serviceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Reads the items that the user owns.
	 */
	public void queryInventory(QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		IabResult result;
		try {
			// Runs synchronously on the caller's thread; the null continuation token asks for the
			// start of the owned list.
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Error refreshing inventory (querying owned items).");
			} else {
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				// Each entry is one purchase's JSON; if one fails to parse, the listener still
				// gets the inventory holding the purchases read before it.
				for (String purchaseData : data) {
					inventory.addPurchase(new Purchase(purchaseData));
				}
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		logDebug("Query inventory: " + result);
		// The inventory is passed even on failure, then empty or partly filled, so result has to
		// be checked first.
		listener.onQueryInventoryFinished(result, inventory);
	}

	/**
	 * Opens the store's purchase screen for sku. Its result comes back to act's onActivityResult
	 * under requestCode, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		try {
			// The empty string is sent as the developer payload.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// This path stores no pending state, so handleActivityResult has nothing from this
				// call to match.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null, true);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts, because its result comes back only through
			// handleActivityResult, which matches on these two fields.
			this.requestCode = requestCode;
			purchaseListener = listener;
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			// Cleared so that no later result reaches a listener that has already heard of the
			// failure.
			purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null, true);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null, true);
		}
	}

	/**
	 * Returns false for a result that is not the purchase screen's; otherwise ends the purchase
	 * flow through its listener and returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked before checkSetupDone, so after dispose or for another request code the caller
		// gets false instead of an exception and can handle the result itself.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		checkSetupDone("handleActivityResult");
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so the listener runs once even if the same result is handed
		// in twice.
		purchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null, true);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK, leaving resultCode alone to decide.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		logDebug("Purchase result: " + resultCode + ", response " + response);
		// Example: RESULT_OK with response 5 takes the second branch and reports 5;
		// RESULT_CANCELED reports IABHELPER_USER_CANCELLED whatever the response is; any other
		// resultCode gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null, true);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase, true);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null, true);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null, true);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null, true);
		}
		return true;
	}

	/**
	 * Consumes a bought item, so that it can be bought again.
	 */
	public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		IabResult result;
		try {
			// The purchase's token names what to consume; the service's answer becomes the result
			// code whether it succeeded or not.
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			if (response == BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
			} else {
				result = new IabResult(response, "Error consuming sku " + purchase.getSku());
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
		}
		logDebug("Consume: " + result);
		// The purchase goes back with the result, so one listener can serve several consumes.
		listener.onConsumeFinished(purchase, result);
	}

	/**
	 * Lets go of the billing service. Setup must run again before the next step.
	 */
	public void dispose() {
		// Cleared first, so every step after this throws until startSetup succeeds again.
		setupDone = false;
		if (serviceConn != null) {
			context.unbindService(serviceConn);
		}
		serviceConn = null;
		service = null;
		// With no pending listener, a late purchase result makes handleActivityResult return
		// false.
		purchaseListener = null;
	}

	void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	void logDebug(String msg) {
		if (debugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
