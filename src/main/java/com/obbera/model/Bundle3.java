/*
 * Plain holder for an id, name, url and logo, each starting as an empty string.
 */
package com.obbera.model;

public class Bundle3 {

    public String id = "";
    public String name = "";
    public String url = "";
    public String logo = "";

}
