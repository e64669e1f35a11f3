package com.obbera.network;

import android.app.Activity;

/**
 * Posts an order that gifts a video to the number in gift_to (see PurchaseServiceTask).
 */
public class GiftVideoTask extends PurchaseServiceTask {

    /**
     * Handed to the base constructor; the listener receives it as FromClass.
     */
    public static String taskName = "GiftVideo";

    public GiftVideoTask(Activity act, ResponseListener listener) {
        super(act, listener, taskName);
    }
}
