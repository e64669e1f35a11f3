package com.obbera.network;

import android.app.Activity;

/**
 * Posts an order that buys one video of a VOD service at its price (see PurchaseServiceTask).
 */
public class ServiceVodPurchaseTask extends PurchaseServiceTask {

    /**
     * Passed to the base constructor as name; listener and log lines use it.
     */
    public static String tag = "ServiceVodPurchase";

    public ServiceVodPurchaseTask(Activity act, ResponseListener listener) {
        super(act, listener, tag);
    }
}
