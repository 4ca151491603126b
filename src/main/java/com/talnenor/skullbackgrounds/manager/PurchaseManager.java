/*
 * Holds the app and purchase SKUs used for store billing. The Google, Amazon and Samsung purchase
 * SKUs share one value.
 */
package com.talnenor.skullbackgrounds.manager;

public class PurchaseManager {
    public static final String GOOGLE_APP_SKU = "com.talnenor.3dbackgrounds";
    public static final String GOOGLE_PURCHASE_SKU = "com.talnenor.skullbackgrounds.popbundles";
    public static final String AMAZON_APP_SKU = "com.talnenor.skullbackgrounds";
    public static final String AMAZON_PURCHASE_SKU = "com.talnenor.skullbackgrounds.popbundles";
    public static final String SAMSUNG_APP_GROUP_ID = "YOUR_SAMSUNG_APP_GROUP_ID";
    public static final String SAMSUNG_APP_ITEM_ID = "YOUR_SAMSUNG_APP_ITEM_ID";
    public static final String SAMSUNG_PURCHASE_SKU = "com.talnenor.skullbackgrounds.popbundles";
    /**
     * Formed as the Samsung group id, a slash, and the item id.
     */
    public static final String SAMSUNG_APP_SKU = SAMSUNG_APP_GROUP_ID + "/" + SAMSUNG_APP_ITEM_ID;
}
