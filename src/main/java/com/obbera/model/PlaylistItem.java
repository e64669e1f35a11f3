package com.obbera.model;

/**
 * Row of the playlist table (a playable channel); strings default to empty, errorCount and position to 0.
 */
public class PlaylistItem {
    public String serviceId = "";
    public String name = "";
    public String url = "";
    public String logo = "";
    /**
     * The only numeric fields in these models; both start at 0.
     */
    public int errorCount = 0;
    public int position = 0;
}
