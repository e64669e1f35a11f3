package com.obbera.network;

/**
 * Passes an auto-renew switch change ("1" on, "0" off) and its order id from an adapter row to its
 * screen.
 */
public interface PairCallback {
    /**
     * Both values arrive as strings; is_renew is "1" or "0", not a boolean.
     */
    void onPair(String is_renew, String orderid);
}
