/*
 * Service record of id, name, url and logo strings, each empty by default.
 */
package com.obbera.model;

public class Service {

    public String id = "";
    public String name = "";
    public String url = "";
    public String logo = "";

}
