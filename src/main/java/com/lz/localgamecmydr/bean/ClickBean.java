/*
 * Describes a click action with a method, a config string, a url and a qq value. Method and config
 * can be set; url and qq can only be read.
 */
package com.lz.localgamecmydr.bean;

public class ClickBean {
    private String method;
    private String config;
    private String url;
    private String qq;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getUrl() {
        return url;
    }

    public String getQq() {
        return qq;
    }
}
