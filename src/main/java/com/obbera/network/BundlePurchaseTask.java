package com.obbera.network;

import android.app.Activity;

/**
 * Posts an order that buys a bundle at one of its price plans (see PurchaseServiceTask).
 */
public class BundlePurchaseTask extends PurchaseServiceTask {

    public static String tag = "BundlePurchase";

    public BundlePurchaseTask(Activity act, ResponseListener listener) {
        // Only the tag differs from PurchaseServiceTask; listeners use it to tell bundle orders
        // apart.
        super(act, listener, tag);
    }
}
