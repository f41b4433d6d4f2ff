/*
 * Holds a reply with an img, its img_width and img_height as ints, and a nested click with mtype
 * and action strings. The nested ClickBean is a separate type from the top-level ClickBean in the
 * same package.
 */
package com.lz.localgamecmydr.bean;

public class ZhuTiBean {
    private int status;
    private String img;
    private int img_width;
    private int img_height;
    private ClickBean click;

    public int getStatus() {
        return status;
    }

    public String getImg() {
        return img;
    }

    public int getImg_width() {
        return img_width;
    }

    public int getImg_height() {
        return img_height;
    }

    public ClickBean getClick() {
        return click;
    }

    public static class ClickBean {
        private String mtype;
        private String action;

        public String getMtype() {
            return mtype;
        }

        public String getAction() {
            return action;
        }
    }
}
