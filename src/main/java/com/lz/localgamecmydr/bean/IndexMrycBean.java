/*
 * Holds a reply with an int status and two MiYuBean entries, one under today and one under
 * yestoday.
 */
package com.lz.localgamecmydr.bean;

public class IndexMrycBean {
    private int status;
    private MiYuBean today;
    private MiYuBean yestoday;

    public int getStatus() {
        return status;
    }

    public MiYuBean getToday() {
        return today;
    }

    public MiYuBean getYestoday() {
        return yestoday;
    }
}
