package com.obbera.model;

/**
 * Row of the captions table; fields default to empty strings.
 */
public class Caption {
    public String id = "";
    public String language = "";
    /**
     * Named in snake case, unlike the fields of the other models.
     */
    public String video_id = "";
}
