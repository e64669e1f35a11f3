package com.obbera.network;

/**
 * Passes the id of a favorite the user chose to remove from an adapter row to its screen.
 */
public interface MessageCallback {
    /**
     * fav_id is the favorite's id as text, under its server name.
     */
    void onMessage(String fav_id);
}
