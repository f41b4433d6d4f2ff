/*
 * Holds one level's reply: a status, the ids and level values as strings, tips, an img, the mimian
 * and midi texts, a type, and two lists, fills of integers and grx of strings. Numeric-looking
 * values such as lv and lv_for_vip are strings, so readers must parse them. The list getters
 * return the stored list itself.
 */
package com.lz.localgamecmydr.bean;

import java.util.List;

public class GameLevelBean {
    private int status;
    private String lv_for_vip;
    private String myid;
    private String tips;
    private String lv;
    private String img;
    private String mimian;
    private String type;
    private String midi;
    private List<Integer> fills;
    private List<String> grx;

    public int getStatus() {
        return status;
    }

    public String getLv_for_vip() {
        return lv_for_vip;
    }

    public String getMyid() {
        return myid;
    }

    public String getTips() {
        return tips;
    }

    public String getLv() {
        return lv;
    }

    public String getImg() {
        return img;
    }

    public String getMimian() {
        return mimian;
    }

    public String getType() {
        return type;
    }

    public String getMidi() {
        return midi;
    }

    public List<Integer> getFills() {
        return fills;
    }

    public List<String> getGrx() {
        return grx;
    }
}
