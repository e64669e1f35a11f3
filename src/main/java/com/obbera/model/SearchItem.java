package com.obbera.model;

/**
 * One entry of the search results list; fields default to empty strings.
 */
public class SearchItem {
    public String id = "";
    public String name = "";
    public String description = "";
    public String logo = "";
    public String status = "";
    /**
     * Tag is plain text, empty until set.
     */
    public String tag = "";
}
