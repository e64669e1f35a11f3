package com.obbera.model;

/**
 * Row of the menu table (a tab of the home screen); fields default to empty strings.
 */
public class MenuItem2 {
    public String menuId = "";
    public String name = "";
    public String logo = "";
    public String function = "";
    /**
     * Order is text, so a string comparison puts "10" before "2".
     */
    public String order = "";
    public String imageUrl = "";
    public String tabColor = "";
}
