/*
 * Pairs a tjid with a tjpath; both are strings and read-only.
 */
package com.lz.localgamecmydr.bean;

public class TjPointBean {
    private String tjid;
    private String tjpath;

    public String getTjid() {
        return tjid;
    }

    public String getTjpath() {
        return tjpath;
    }
}
