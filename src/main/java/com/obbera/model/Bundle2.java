package com.obbera.model;

/**
 * Row of the bundles table; every field defaults to an empty string, never null.
 */
public class Bundle2 {
    public String id = "";
    public String name = "";
    public String description = "";
    public String logo = "";
    public String status = "";
    public String fromSearch = "";
    /**
     * Flags are kept as text like every other field.
     */
    public String isHotNew = "";
    public String logoBig = "";
}
