package com.obbera.model;

/**
 * Row of the bundlesprices table (one price plan of a bundle); fields default to empty strings.
 */
public class BundlePrice {
    public String duration = "";
    /**
     * Balance and duration are text; parse them before any arithmetic.
     */
    public String balance = "";
    public String disconnectTime = "";
    public String bundleId = "";
    public String planModel = "";
}
