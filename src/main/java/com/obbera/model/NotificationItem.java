package com.obbera.model;

/**
 * Row of the notifications table; fields default to empty strings.
 */
public class NotificationItem {
    public String id = "";
    public String message = "";
    public String title = "";
    public String type = "";
    public String logo = "";
    public String serviceId = "";
    public String serviceType = "";
    public String object = "";
    public String time = "";
    /**
     * The read flag is held as text; until set it is empty.
     */
    public String isRead = "";
}
