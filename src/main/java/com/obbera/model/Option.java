/*
 * Key-value string pair whose fields start empty instead of null.
 */
package com.obbera.model;

public class Option {
    public String key = "";
    public String value ="";
}
