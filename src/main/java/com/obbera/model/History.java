package com.obbera.model;

/**
 * Row of the history table (one order); fields default to empty strings.
 */
public class History {
    public String orderId = "";
    public String username = "";
    public String bundleId = "";
    public String serviceId = "";
    public String objectName = "";
    public String balance = "";
    /**
     * isPaid is text, not a boolean, like the other fields.
     */
    public String isPaid = "";
    public String duration = "";
    public String created = "";
    public String paidOn = "";
}
