/*
 * Runs the in-app purchase extension end to end under Robolectric. purchaseAPI is called with a
 * numeric id as AIR would call it. Id 0 starts SupportActivity, which sets up billing, buys
 * through the store's purchase screen, consumes the item, and reports the result both as a status
 * event and as data saved in PurchaseManager. The billing service is the in-memory store object,
 * bound only when a test calls bindStore, so a test without that call exercises the no-service
 * path. PurchaseManager.getInstance keeps the saved purchase, pending product and token between
 * tests, so setUp resets all three.
 */
package com.android.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.inappbilling.util.Purchase;
import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseExtensionTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final FREContext context = new PurchaseExtension().createContext("");
    private final PurchaseManager manager = PurchaseManager.getInstance();
    private InAppBillingServiceStandIn store;
    /**
     * The AIR app's activity: SupportActivity is started from it, and id 4 finishes it.
     */
    private Activity air;

    @Before
    public void setUp()
    {
        air = Robolectric.buildActivity(Activity.class).setup().get();
        FREContext.runtimeActivity = air;
        FREContext.statusEvents.clear();
        store = new InAppBillingServiceStandIn(app);
        // The manager is pointed at the same activity that the AIR context returns.
        manager.setActivity(air);
        manager.clearPurchase();
        manager.clearTransaction();
        // Resets the remembered purchase token; a test that saves a real one makes a leftover
        // purchase count as already known.
        manager.saveToken("");
    }

    private void bindStore()
    {
        // Binding to Play's billing component then connects to store;
        // setupWithoutBillingServiceReportsState1 skips this call to get no usable service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private String call(Object... args) throws Exception
    {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++)
        {
            // Only Integer and String arguments are handled; each maps to the matching
            // FREObject.newObject.
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        // FREObject.toString yields the wrapped value as text, so results compare as plain strings
        // such as Success!.
        return String.valueOf(context.getFunctions().get("purchaseAPI").call(context, objects));
    }

    /** A purchase as AIR and Android run it: the function starts SupportActivity, which sets up billing. */
    private SupportActivity startPurchase(String productId) throws Exception
    {
        // Id 0 answers Success! at once; the purchase itself runs in the activity that the call
        // starts.
        assertEquals("Success!", call(0, productId));
        Intent started = shadowOf(air).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the started intent through create, start and resume, so billing setup and any
        // purchase screen have been reached by the time it returns.
        return Robolectric.buildActivity(SupportActivity.class, started).setup().get();
    }

    /** The store's purchase screen closes, and its result reaches the activity when deliver is set. */
    private ActivityResult closePurchaseScreen(SupportActivity activity, boolean deliver) throws Exception
    {
        // The request code of the buy intent the activity launched, so the result goes back as the
        // answer to that request.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        ActivityResult result = store.closePurchaseScreen();
        if (deliver)
        {
            // Passing false models a result lost on the way, which leaves the item owned and
            // unconsumed.
            shadowOf(activity).callOnActivityResult(requestCode, result.getResultCode(), result.getResultData());
        }
        return result;
    }

    @Test
    public void boughtItemIsConsumedReportedAndSaved() throws Exception
    {
        bindStore();
        store.payNextPurchase();
        SupportActivity activity = startPurchase("coin");
        // The purchase JSON that the store handed back, parsed to read its order id, token and
        // original text.
        Purchase bought = new Purchase(closePurchaseScreen(activity, true).getResultData().getStringExtra("INAPP_PURCHASE_DATA"));

        // Level 100 with code 0;orderId;json;sku;0; a leftover item consumed later ends in 1
        // instead of 0.
        assertEquals(Collections.singletonList("100 0;" + bought.getOrderId() + ";" + bought.getOriginalJson() + ";coin;0"), FREContext.statusEvents);
        // Saved data is sku;code;orderId;json. The token is kept, and the pending product id is
        // cleared.
        assertEquals("coin;0;" + bought.getOrderId() + ";" + bought.getOriginalJson(), manager.getPurchaseData());
        assertEquals(bought.getToken(), manager.getToken());
        assertEquals("", manager.getTransactionProductId());
        // An empty owned list shows the item was consumed by its token.
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPurchaseShowsToastAndReportsState3() throws Exception
    {
        bindStore();
        SupportActivity activity = startPurchase("coin");
        closePurchaseScreen(activity, true);

        assertEquals("CANCEL", ShadowToast.getTextOfLatestToast());
        // A cancel reports code -1305 with none for order, JSON and sku, and coin stays the
        // pending product.
        assertEquals(Collections.singletonList("100 -1305;none;none;none;0"), FREContext.statusEvents);
        assertEquals("coin;-1305;none;none", manager.getPurchaseData());
        assertEquals("coin", manager.getTransactionProductId());
    }

    @Test
    public void setupWithoutBillingServiceReportsState1() throws Exception
    {
        startPurchase("coin");

        // With no bound service the code is 103, saved together with the pending product coin.
        assertEquals(Collections.singletonList("100 103;none;none;none;0"), FREContext.statusEvents);
        assertEquals("coin;103;none;none", manager.getPurchaseData());
    }

    @Test
    public void unconsumedItemWithNewTokenIsConsumedFirst() throws Exception
    {
        bindStore();
        store.payNextPurchase();
        // The purchase screen's result never reaches the app, so the item stays owned.
        Purchase left = new Purchase(closePurchaseScreen(startPurchase("coin"), false).getResultData().getStringExtra("INAPP_PURCHASE_DATA"));

        // Buying gem while an unconsumed coin with an unknown token is owned consumes the coin
        // first.
        SupportActivity activity = startPurchase("gem");

        // No purchase screen opens for gem.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        // Reported with the coin's order and JSON, and a trailing 1.
        assertEquals(Collections.singletonList("100 0;" + left.getOrderId() + ";" + left.getOriginalJson() + ";coin;1"), FREContext.statusEvents);
        assertEquals(left.getToken(), manager.getToken());
        // Saved under the new product gem, even though the data is the coin's.
        assertEquals("gem;0;" + left.getOrderId() + ";" + left.getOriginalJson(), manager.getPurchaseData());
    }

    @Test
    public void onlyMessagesForAKnownTokenOrNoPendingProduct() throws Exception
    {
        bindStore();
        store.payNextPurchase();
        Purchase left = new Purchase(closePurchaseScreen(startPurchase("coin"), false).getResultData().getStringExtra("INAPP_PURCHASE_DATA"));
        // Marks the leftover's token as known, so the next purchase shows a dialog instead of
        // reporting it.
        manager.saveToken(left.getToken());

        SupportActivity sameToken = startPurchase("gem");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("GooglePlayに前回の課金情報"));
        assertNull(shadowOf(sameToken).getLastIntentSenderRequest());

        // With no pending product and an empty product id, the other dialog appears instead.
        manager.clearTransaction();
        SupportActivity noProduct = startPurchase("");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("決済中に通信エラー"));
        assertNull(shadowOf(noProduct).getLastIntentSenderRequest());
        // Neither case sends anything to ActionScript.
        assertTrue(FREContext.statusEvents.isEmpty());
    }

    @Test
    public void savedPurchaseIsReadAndCleared() throws Exception
    {
        // Id 1 tells whether a purchase is saved, id 2 returns it as sku;code;order;detail, and id
        // 3 clears it; after that, id 2 gives ;;; from four empty fields.
        manager.savePurchase("coin", "0", "order", "detail");

        assertEquals("true", call(1));
        assertEquals("coin;0;order;detail", call(2));
        assertEquals("Success!", call(3));
        assertEquals(Arrays.asList("false", ";;;"), Arrays.asList(call(1), call(2)));
    }

    @Test
    public void finishActivityAndUnknownIds() throws Exception
    {
        // Id 4 finishes the AIR activity.
        assertEquals("Success!", call(4));
        assertTrue(air.isFinishing());

        // An unknown id returns a message naming the type rather than throwing.
        assertEquals("指定されたtype=7の関数は使用できません。", call(7));
        // A non-int id comes back as the message of getAsInt's exception.
        assertEquals("not an int: x", call("x"));
        // Id 0 with no product argument fails inside and returns the exception as text starting
        // with Exception = .
        assertTrue(call(0).startsWith("Exception = "));
    }
}
