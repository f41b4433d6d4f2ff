/*
 * Loads a web page inside the app with JavaScript on, and sets the screen title to each page title
 * the WebView reports. The url comes from the "config" string extra, parsed as JSON. getPageUrl
 * turns that url into the one actually loaded, and subclasses may override it to change the final
 * url.
 */
package com.lz.localgamecmydr.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lz.localgamecmydr.R;
import com.lz.localgamecmydr.interfac.CustClickListener;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.StatusBarUtil.StatusBarUtils;

import org.json.JSONObject;

/**
 * Shows the page whose url the "config" extra ({"url":...}) names, with the user's userid and
 * token added to it.
 */
public class CommonWebView extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_f7f3e8));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.tv_back).setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View v) {
                finish();
            }
        });
        final TextView tvTitle = findViewById(R.id.tv_title);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });
        // Any exception from reading or parsing the extra is printed and leaves the page blank. An
        // empty or absent "url" field loads nothing.
        try {
            String url = new JSONObject(getIntent().getStringExtra("config")).optString("url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(getPageUrl(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getPageUrl(String url) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("userid", sp.getUserid())
                .appendQueryParameter("token", sp.getToken())
                .build().toString();
    }
}
