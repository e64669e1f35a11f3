/*
 * Channel record of id, name, url and logo strings, defaulting to empty rather than null.
 */
package com.obbera.model;

public class Channel {
    public String id = "";
    public String name = "";
    public String url = "";
    public String logo = "";
}
