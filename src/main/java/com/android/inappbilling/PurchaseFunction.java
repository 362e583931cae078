/*
 * Handles the purchaseAPI call. The first argument picks an operation on the PurchaseManager
 * singleton, after the caller's activity has been handed to the manager. The result is "Success!",
 * a value from the manager, or a message for an unknown ID. A caught exception becomes its message
 * string, which is logged and returned.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class PurchaseFunction implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String errorMessage = "";
		try{
			FREObject ret = FREObject.newObject("Success!");
			// IDs run from 0 to 4. ID 0 also needs args[1] as the product ID: for example, [0,
			// "item"] stores "item" as pending and starts SupportActivity. If args is too short,
			// the generic catch returns "Exception = " plus the exception's message.
			int functionId = args[0].getAsInt();
			Activity activity = context.getActivity();
			PurchaseManager manager = PurchaseManager.getInstance();
			// The activity is set on every call so that the manager's lazy preference lookups and
			// finishActivity act on the current activity.
			manager.setActivity(activity);
			switch(functionId) { 
			case 0:		// startActivity
				String productId = args[1].getAsString();
				manager.setPendingItem(productId);
				
				Intent intent = new Intent(activity, SupportActivity.class);
				activity.startActivity(intent);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				return ret;
			case 1:		// hasPurchase
				return FREObject.newObject(manager.hasPurchase());
			case 2:		// getPurchaseData
				return FREObject.newObject(manager.getPurchaseData());
			case 3:		// clearPurchase
				manager.clearPurchase();
				return ret;
			case 4:		// finishActivity
				manager.finishActivity();
				return ret;
			default:
				// For example, functionId 7 returns this message with type=7 filled in.
				return FREObject.newObject(String.format("指定されたtype=%dの関数は使用できません。",functionId));
			}
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (Exception e) {
          errorMessage = "Exception = " + e.getMessage();
        }
		
        if( !errorMessage.equals("") ) {
			Log.e("PurchaseFunction", errorMessage);
        }
        
		try {
			if( !errorMessage.equals("") ) return FREObject.newObject(errorMessage);
		} catch( Exception e ) {
		}
		
		// This is reached when the error text is empty or when wrapping it in an FREObject throws.
		return null;
	}
}
