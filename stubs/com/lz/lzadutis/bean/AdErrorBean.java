/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. An ad that failed; error code -1 means it failed silently.
 */
package com.lz.lzadutis.bean;

public class AdErrorBean {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
