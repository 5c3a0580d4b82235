// Stand-in for the Play Store billing service: supports in-app items and owns only the purchases a test adds.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchases = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    /**
     * Records an owned item. purchaseJson looks like {"orderId","packageName","productId",
     * "purchaseTime","purchaseState":0,"purchaseToken"}; signature is its signature.
     */
    public synchronized void addPurchase(String sku, String purchaseJson, String signature) {
        skus.add(sku);
        purchases.add(purchaseJson);
        signatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return isSupported(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** All owned items at once, so there is never a continuation token. */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Bundle result = new Bundle();
        if (!isSupported(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
        return result;
    }

    private static boolean isSupported(int apiVersion, String type) {
        // Only "inapp" counts as supported here; the real service also supports subscriptions
        // ("subs").
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type);
    }
}
