package com.lz.localgamecmydr;

import android.app.Application;

import com.lz.localgamecmydr.utils.LocalGameUtil;

public class LocalGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // No OAID or user yet at start. LocalGameUtil stores its androidid argument as the app's
        // name, which the share texts show, so it gets the app's label; the real ANDROID_ID is
        // read only after the privacy consent (IndexActivity.doAfterYinsi).
        LocalGameUtil.init(this, "", "", 0, getPackageName(),
                getApplicationInfo().loadLabel(getPackageManager()).toString(), "");
    }
}
