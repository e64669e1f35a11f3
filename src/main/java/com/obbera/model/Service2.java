package com.obbera.model;

/**
 * Row of the services table (live channels and VOD services); every field defaults to an empty string, never null.
 */
public class Service2 {
    public String id = "";
    public String name = "";
    public String description = "";
    public String type = "";
    public String logo = "";
    /**
     * isPpm, isPpv and isFree are flags kept as text. None is set by default, so each reads empty
     * until filled.
     */
    public String isPpm = "";
    public String isPpv = "";
    public String isFree = "";
    public String status = "";
    public String price = "";
    public String link = "";
    public String isMovie = "";
    public String isOwnership = "";
    public String fromSearch = "";
    public String isHotNew = "";
    public String favId = "";
    public String isFav = "";
    public String logoBig = "";
}
