package com.pelnerex.bubbleshooter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnerex.bubbleshooter.billing.model.IabResult;
import com.pelnerex.bubbleshooter.billing.model.Inventory;
import com.pelnerex.bubbleshooter.billing.model.Purchase;

/**
 * Stand-in for Google Play in-app billing: no store is reached. Setup succeeds, the inventory
 * holds no purchase and every purchase answers unpaid, until a test's own call to grantPurchases
 * lets purchases succeed; a granted purchase then stays in this helper's inventory.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean sPurchasesGranted;
    private final Inventory mInventory = new Inventory();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);

        void onAlreadyPurchaseFinished(String sku, boolean isSuccess);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the store charges the purchases launched from now on. */
    public static void grantPurchases(boolean granted) {
        sPurchasesGranted = granted;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** Answers on the calling thread, so a caller that waits for it needs no looper. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), mInventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (mInventory.getPurchase(sku) != null) {
            listener.onAlreadyPurchaseFinished(sku, true);
        } else if (!sPurchasesGranted) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
        } else {
            Purchase purchase = new Purchase(sku, extraData);
            mInventory.addPurchase(purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    /** No purchase screen is ever started, so no activity result is billing's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }
}
