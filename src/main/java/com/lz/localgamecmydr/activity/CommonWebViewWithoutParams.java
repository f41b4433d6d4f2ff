package com.lz.localgamecmydr.activity;

/**
 * Shows the "config" extra's url as it is, e.g. the agreement pages in the assets.
 */
public class CommonWebViewWithoutParams extends CommonWebView {

    @Override
    protected String getPageUrl(String url) {
        return url;
    }
}
