package com.obbera.model;

/**
 * One entry of the favourites list; strings default to empty, service and video to new rows.
 */
public class FavoriteItem {
    public String id = "";
    public String username = "";
    public String contentId = "";
    public String serviceId = "";
    public String contentType = "";
    public String created = "";
    public String itemType = "";
    /**
     * Service and video are never null by default; unset ones hold empty fields.
     */
    public Service2 service = new Service2();
    public Video video = new Video();
}
