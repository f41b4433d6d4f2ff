/*
 * Holds a reply listing purchasable wares: an int status and a list of items, which stays null if
 * never filled.
 */
package com.lz.localgamecmydr.bean;

import java.util.List;

public class VipWaresBean {
    private int status;
    private List<ItemsBean> items;

    public int getStatus() {
        return status;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One ware: its id, name and tag, the nprice and oprice values, a buymsg text and canbuy. The
     * prices and canbuy are strings, so they must be parsed or compared as text before use.
     */
    public static class ItemsBean {
        private String waresid;
        private String waresname;
        private String tag;
        private String nprice;
        private String oprice;
        private String buymsg;
        private String canbuy;

        public String getWaresid() {
            return waresid;
        }

        public String getWaresname() {
            return waresname;
        }

        public String getTag() {
            return tag;
        }

        public String getNprice() {
            return nprice;
        }

        public String getOprice() {
            return oprice;
        }

        public String getBuymsg() {
            return buymsg;
        }

        public String getCanbuy() {
            return canbuy;
        }
    }
}
