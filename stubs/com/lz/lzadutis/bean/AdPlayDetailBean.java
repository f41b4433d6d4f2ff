/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. One entry of the stored ad play plan (kept as JSON).
 */
package com.lz.lzadutis.bean;

public class AdPlayDetailBean {
    private int targetPlayCount;
    private int hasPlayCount;
    private String type;
    private int oritation;
    private String plat;

    public void setTargetPlayCount(int targetPlayCount) {
        this.targetPlayCount = targetPlayCount;
    }

    public void setHasPlayCount(int hasPlayCount) {
        this.hasPlayCount = hasPlayCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOritation(int oritation) {
        this.oritation = oritation;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }
}
