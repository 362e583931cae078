/*
 * Extension context whose function table maps the single name purchaseAPI to a new
 * PurchaseFunction. dispose does nothing.
 */
package com.android.inappbilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PurchaseContext extends FREContext {

	@Override
	public void dispose() {
	}

	@Override
	public Map getFunctions() {
		Map<String , FREFunction> functions = new HashMap<String , FREFunction>();
		functions.put("purchaseAPI",new PurchaseFunction());
		return functions;
	}
}
