/*
 * Holds a class-list reply: an int status and a list of entries, each with a class id, name, icon
 * and total, all kept as strings. The class has getters only, so its values are set from outside
 * by field name.
 */
package com.lz.localgamecmydr.bean;

import java.util.List;

public class ClassListBean {
    private int status;
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String classid;
        private String classname;
        private String icon;
        private String total;

        public String getClassid() {
            return classid;
        }

        public String getClassname() {
            return classname;
        }

        public String getIcon() {
            return icon;
        }

        public String getTotal() {
            return total;
        }
    }
}
