/*
 * Key and value strings, both initialized empty so a fresh object never holds null.
 */
package com.obbera.model;

public class Credentials {
    public String key = "";
    public String value = "";
}
