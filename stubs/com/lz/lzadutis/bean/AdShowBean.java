/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. An ad that has appeared, by its slot id.
 */
package com.lz.lzadutis.bean;

public class AdShowBean {
    private String codeid;

    public AdShowBean(String codeid) {
        this.codeid = codeid;
    }

    public String getCodeid() {
        return codeid;
    }
}
