/*
 * Stand-in for OpenIAB, a billing library whose stores can't be had here. It keeps the SKU
 * mapping per store and rejects empty SKUs; every purchase answers unpaid unless a test's own call
 * to setPurchasesAnswerPaid has said otherwise.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenIabHelper {
    private static final Map<String, Map<String, String>> storeSkus = new HashMap<>();
    private static boolean purchasesAnswerPaid;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean purchased, String sku);
    }

    public OpenIabHelper(Context context) {
    }

    public static void mapSku(String sku, String storeName, String storeSku) {
        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(storeName) || TextUtils.isEmpty(storeSku)) {
            throw new IllegalArgumentException("Empty SKU for store " + storeName + ": " + sku + " -> " + storeSku);
        }
        Map<String, String> skus = storeSkus.get(storeName);
        if (skus == null) {
            skus = new HashMap<>();
            storeSkus.put(storeName, skus);
        }
        skus.put(sku, storeSku);
    }

    public static String getStoreSku(String storeName, String sku) {
        final Map<String, String> skus = storeSkus.get(storeName);
        return skus == null ? null : skus.get(sku);
    }

    /**
     * For tests only: the app never calls this.
     */
    public static void setPurchasesAnswerPaid(boolean paid) {
        purchasesAnswerPaid = paid;
    }

    /**
     * Calls the listener at once, inside this call, with the fixed flag, unlike OpenIAB, which
     * starts the store's purchase screen and reports the store's result later.
     */
    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(purchasesAnswerPaid, sku);
    }
}
