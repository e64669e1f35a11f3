/*
 * Holds a category's id, name, type and its Service items, all non-null from the start.
 */
package com.obbera.model;

import java.util.ArrayList;

public class Category {

    public String id = "";
    public String name = "";
    public String type = "";
    public ArrayList<Service> items = new ArrayList<Service>();

}
