/*
 * Holds a list reply: an int status and a list of MiYuBean entries.
 */
package com.lz.localgamecmydr.bean;

import java.util.List;

public class MiYuListBean {
    private int status;
    private List<MiYuBean> items;

    public int getStatus() {
        return status;
    }

    public List<MiYuBean> getItems() {
        return items;
    }
}
