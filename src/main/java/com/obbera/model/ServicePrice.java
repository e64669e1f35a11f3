package com.obbera.model;

/**
 * Row of the servicesprices table (one price plan of a service); fields default to empty strings.
 */
public class ServicePrice {
    public String duration = "";
    /**
     * Balance and duration are text; parse them before any arithmetic.
     */
    public String balance = "";
    public String disconnectTime = "";
    public String serviceId = "";
    public String planModel = "";
}
