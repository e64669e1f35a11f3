package com.obbera.network;

import android.app.Activity;

/**
 * Posts an order that gifts a service or a bundle to the number in gift_to (see PurchaseServiceTask).
 */
public class GiftServiceTask extends PurchaseServiceTask {

    /**
     * Passed to the base constructor, so the listener gets this tag instead of PurchaseService.
     */
    public static String giftServiceTag = "GiftService";

    public GiftServiceTask(Activity act, ResponseListener listener) {
        super(act, listener, giftServiceTag);
    }
}
