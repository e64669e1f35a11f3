/*
 * Generic key and value strings, initialized empty rather than null.
 */
package com.obbera.model;

public class StringPair {

    public String key = "";
    public String value = "";

}
