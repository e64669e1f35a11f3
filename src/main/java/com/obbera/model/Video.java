package com.obbera.model;

/**
 * Row of the videos table; every field defaults to an empty string, never null.
 */
public class Video {
    public String videoId = "";
    public String name = "";
    public String title = "";
    public String description = "";
    public String videoDuration = "";
    public String logo = "";
    public String price = "";
    public String serviceId = "";
    public String status = "";
    /**
     * trailer and isTrailer are separate text fields. Price, rating and both durations are text
     * too.
     */
    public String trailer = "";
    public String isTrailer = "";
    public String fromSearch = "";
    public String isHotNew = "";
    public String isFav = "";
    public String favId = "";
    public String logoBig = "";
    public String rating = "";
    public String duration = "";
}
