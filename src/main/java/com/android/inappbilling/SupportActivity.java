/*
 * Runs one in-app purchase through Google Play billing, reports the outcome and then closes
 * itself. onCreate takes the pending item from the shared PurchaseManager and starts IabHelper
 * setup. On success it queries the inventory, then either consumes a purchase left over from an
 * earlier transaction or saves the item as the current transaction and launches the purchase flow.
 * The purchase result comes back through onActivityResult, which hands it to IabHelper, and a
 * matching purchase is then consumed. Each stage that ends the run calls reportResult, which tags
 * the response with the stage (1 setup, 2 inventory, 3 purchase, 4 consume), sends it to
 * PurchaseExtension, stores it in PurchaseManager and finishes the activity.
 */
package com.android.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.inappbilling.util.IabHelper;
import com.android.inappbilling.util.IabResult;
import com.android.inappbilling.util.Inventory;
import com.android.inappbilling.util.Purchase;

public class SupportActivity extends Activity
{
    private boolean inProgress = false;
    /**
     * Item to buy, taken from PurchaseManager.getPendingItem in onCreate; an empty value stops the
     * run at the inventory stage with a dialog.
     */
    String productId = "";
    /**
     * Last field of every reported message. It is set to "1" only when the inventory stage finds a
     * leftover purchase whose token differs from the saved one and starts consuming it; otherwise
     * it stays "0".
     */
    String consumeState = "0";
    PurchaseManager purchaseManager;

    IabHelper iabHelper;
    /**
     * Set only when PurchaseManager exists; showMessage builds its dialog on it and does nothing
     * while it is null.
     */
    Activity hostActivity;

    /**
     * Blocks the calling thread for 1.5 seconds before finishing. An interrupt is only logged, and
     * finish still runs.
     */
    final void finishDelayed() {
        try {
            Thread.sleep(1500);
        }
        catch (java.lang.InterruptedException ex) {
            ex.printStackTrace();
        }

        finish();
    }

    /**
     * Second stage, called after a successful setup.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.e("MainActivity", "Query inventory failer.");

                Log.e("MainActivity", "Failed to query inventory: " + result);

                reportResult(null, result, 2, true);
                return;
            }

            boolean hasUnconsumedItem = false;
            String sku = null;
            // A leftover purchase is only looked for under the product id that an earlier run
            // stored with saveTransactionProductId.
            if (purchaseManager != null) {
                sku = purchaseManager.getTransactionProductId();
                if (!TextUtils.isEmpty(sku)) {
                    hasUnconsumedItem = inventory.hasPurchase(sku);
                }
            }
            if (hasUnconsumedItem) {
                Purchase purchase = inventory.getPurchase(sku);
                String token = purchase.getToken();
                String beforeToken = purchaseManager.getToken();
                // A token equal to the saved one means consumeListener already recorded this
                // purchase as consumed while the inventory still holds it, so it is not consumed
                // again and only a dialog is shown.
                if (!token.equals(beforeToken)) {
                    consumeState = "1";
                    try {
                        // The result goes to consumeListener, which reports state 4 and finishes,
                        // so the pending item is not bought in this run.
                        iabHelper.consume(purchase, consumeListener);
                    }
                    catch (IllegalStateException ex) {
                        showMessage("課金処理の開始、または前回の購入情報の初期化に失敗しました。端末を再起動してから再度お試しください。");
                    }
                }
                else {
                    showMessage("GooglePlayに前回の課金情報が残っています。端末を再起動しても復旧しない場合は、時間をあけてからお試しください。");
                }
            }
            else {
                // With no leftover purchase and no pending item, a dialog is shown and the
                // activity finishes only when OK is pressed.
                if (TextUtils.isEmpty(productId)) {
                    showMessage("決済中に通信エラーが発生した場合は、Googleで中断されたデータの復元に15分程度の時間がかかることがあります。\n"
                            + "データが回復されるまでしばらく待った後に購入したアイテムを再度クリックすると、購入結果が正常に反映されます。\n"
                            + "※データ復旧後にGoogleに反映されるデータの更新に時間がかかる場合があります。こちらも時間をおいてから購入を試みてください。");
                    return;
                }

                try {
                    if (purchaseManager != null) {
                        // Saved before launching, so a later run can find this purchase and
                        // consume it if it stays unconsumed.
                        purchaseManager.saveTransactionProductId(productId);
                    }
                    // 10001 is the request code that onActivityResult hands back to
                    // IabHelper.handleActivityResult.
                    iabHelper.launchPurchaseFlow(hostActivity, productId, 10001, purchaseListener);
                }
                catch (IllegalStateException ex) {
                    showMessage("課金処理の開始、または決済画面の呼び出しに失敗しました。端末を再起動してから再度お試しください。");
                }
            }
        }
    };

    /**
     * Third stage, reached through onActivityResult. The finish flag comes from IabHelper and
     * decides whether a failure closes the activity.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase, boolean finish) {
            if (result.isFailure()) {
                Log.e("MainActivity", "Purchase failer.");

                Log.e("MainActivity", "Purchase failed: " + result + ", purchase: " + purchase);

                // Only a cancel by the user shows the toast, but every failure here is still
                // reported as state 3.
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    Toast.makeText(getApplicationContext(), "CANCEL", Toast.LENGTH_SHORT).show();
                }

                reportResult(purchase, result, 3, finish);
                return;
            }

            // Only a purchase of the requested item is consumed. For a null purchase or another
            // sku nothing is reported and the activity stays open.
            if (purchase != null && purchase.getSku().equals(productId)) {
                try {
                    iabHelper.consume(purchase, consumeListener);
                }
                catch (IllegalStateException ex) {
                    showMessage("課金処理の開始、または購入情報の初期化に失敗しました。端末を再起動してから再度お試しください。");
                }
            }
        }
    };

    /**
     * Final stage for both the leftover and the new purchase. It reports state 4 even when
     * consumption fails, but the saved token and transaction are updated only on success.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public final void onConsumeFinished(Purchase purchase, IabResult result) {
            if (!result.isSuccess()) {
                Log.e("MainActivity", "Consume failer.");
                Log.e("MainActivity", "Error while consuming: " + result);
            } else {
                if (purchaseManager != null) {
                    purchaseManager.saveToken(purchase.getToken());
                    purchaseManager.clearTransaction();
                }
            }
            reportResult(purchase, result, 4, true);
        }
    };

    /**
     * Builds the message "status;orderId;originalJson;sku;consumeState", with "none" for any part
     * that is unavailable, then dispatches and stores it.
     */
    final void reportResult(Purchase purchase, IabResult result, int state, boolean finish) {
        String message = "none";
        String status = "none";
        String orderId = "none";
        String purchaseDetail = "none";
        {
            if (result != null) {
                // the stage is folded into the response code so the failing step can be told apart
                int statusCode = result.getResponse();
                // Positive codes move up and negative codes move down by state times 100. For
                // example, response 7 at state 4 becomes 407, and -1005 at state 3 becomes -1305;
                // zero stays 0.
                if (statusCode > 0) {
                    statusCode += (state * 100);
                }
                else if (statusCode < 0) {
                    statusCode -= (state * 100);
                }

                status = String.valueOf(statusCode);
            }

            // Local to this block, so it feeds only the message; the sku from the purchase never
            // reaches savePurchase.
            String productId = "none";
            if (purchase != null) {
                orderId = purchase.getOrderId();
                purchaseDetail = purchase.getOriginalJson();
                productId = purchase.getSku();
            }

            message = String.format("%s;%s;%s;%s;%s", status, orderId, purchaseDetail, productId, this.consumeState);
        }

        PurchaseExtension.dispatchEvent(message, "100");

        if (purchaseManager != null) {
            // productId here is the field, the pending item, because the local productId ended
            // with the block above.
            purchaseManager.savePurchase(productId, status, orderId, purchaseDetail);
        }

        if (finish) {
            finishDelayed();
        }
    }

    /**
     * The dialog finishes the activity only when OK is pressed, after the same 1.5 second wait.
     */
    final void showMessage(String message) {
        if (hostActivity != null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(hostActivity);
            dlgBuilder.setMessage(message);
            dlgBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishDelayed();
                }
            });
            dlgBuilder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            // handleActivityResult returns false for results it does not handle, and those go to
            // the default Activity handling.
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch (IllegalStateException ex) {
            showMessage("課金処理の初期化に失敗しました。端末を再起動してから再度お試しください。");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a PurchaseManager the activity only logs; iabHelper stays null and the activity
        // never finishes itself.
        purchaseManager = PurchaseManager.getInstance();

        if (purchaseManager != null) {
            productId = purchaseManager.getPendingItem();
            hostActivity = this;

            {

                iabHelper = new IabHelper(this);
                iabHelper.enableDebugLogging(false);

                try {
                    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public final void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                Log.e("MainActivity", "Setup failer.");

                                Log.e("MainActivity", "Problem setting up in-app billing: " + result);

                                // First stage failure. Purchase is null, so order id, JSON and sku
                                // are reported as "none".
                                reportResult(null, result, 1, true);
                            }
                            else {
                                try {
                                    iabHelper.queryInventory(inventoryListener);
                                }
                                catch (IllegalStateException ex) {
                                    showMessage("課金処理の開始、または購入履歴の取得に失敗しました。端末を再起動してから再度お試しください。");
                                }
                            }
                        }
                    });
                }
                catch (IllegalStateException ex) {
                    showMessage("課金処理の開始に失敗しました。端末を再起動してから再度お試しください。");
                }
            }

        }
        else {
            Log.e("MainActivity", "Instance is null.");
        }
    }

    @Override
    public void onDestroy() {
        // dispose releases the billing helper, and the field is then cleared.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;

        super.onDestroy();
    }
}
