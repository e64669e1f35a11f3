package com.obbera.model;

/**
 * Row of the ownedcontent table (a bundle, service or video the user owns); fields default to empty strings.
 */
public class OwnedContent {
    public String bundleId = "";
    public String serviceId = "";
    public String objectName = "";
    /**
     * Expiry and disconnect time are text; parse them before comparing times.
     */
    public String expires = "";
    public String type = "";
    public String serviceType = "";
    public String isRenew = "";
    public String orderId = "";
    public String disconnectTime = "";
    public String isDisconnect = "";
}
