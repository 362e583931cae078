/*
 * Extension entry point that creates one shared PurchaseContext on first use and keeps it in a
 * static field. createContext returns that context for every context type, and dispatchEvent sends
 * status events through it. Before any context exists, dispatchEvent only logs.
 */
package com.android.inappbilling;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PurchaseExtension implements FREExtension {
	
	private static FREContext context = null;
	
	//Event発行用のメソッド
	public static void dispatchEvent(String code,String event) {
		if (context != null){
			context.dispatchStatusEventAsync(code, event);
			Log.i("PurchaseExtension", "result "+code+":"+event);
		}else{
			Log.i("PurchaseExtension", "context is null!");
		}
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		if (context == null){
			context = new PurchaseContext();
		}
		return context;
	}
}
