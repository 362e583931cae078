// Stand-in for Google Play's billing service, which can't be had here. It keeps everything in
// memory and answers unpaid: billing works, nothing is owned, and the purchase screen ends without
// a purchase. Only a test's own call to payNextPurchase makes the next purchase go through; the
// item is then owned until it is consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub
{
    private final Context context;
    /** Purchase data of each owned item, by sku. */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private String screenSku;
    private boolean payNext;

    public InAppBillingServiceStandIn(Context context)
    {
        this.context = context;
    }

    /** For a test's own call only: the next purchase screen ends with the item bought. */
    public void payNextPurchase()
    {
        payNext = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        // Always 0 here, whatever the version or type, while Play answers per API version and item
        // type.
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        screenSku = sku;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        Bundle bundle = new Bundle();
        // Always 0, even for an item already owned, which Play refuses with code 7.
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, 0));
        return bundle;
    }

    /** The purchase screen closes: the result that Play hands back to the activity that opened it. */
    public ActivityResult closePurchaseScreen() throws JSONException
    {
        if (!payNext)
        {
            return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        payNext = false;
        String purchaseData = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", context.getPackageName())
                .put("productId", screenSku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .toString();
        owned.put(screenSku, purchaseData);
        // Carries no INAPP_DATA_SIGNATURE, which Play adds beside the purchase data.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData);
        return new ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // Ignores the type and continuation token and omits INAPP_DATA_SIGNATURE_LIST, unlike
        // Play.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        for (Map.Entry<String, String> item : owned.entrySet())
        {
            if (item.getValue().contains("\"" + purchaseToken + "\""))
            {
                owned.remove(item.getKey());
                return 0;
            }
        }
        // 8: the item is not owned.
        return 8;
    }
}
