/*
 * Sets up the app's helpers from an Application: the file downloader and toasts first, then two
 * strings stored through SharedPreferencesUtil, then the ids passed to AdAndOcpcInitUtil.initIds.
 * A null Application skips everything.
 */
package com.lz.localgamecmydr.utils;

import android.app.Application;

import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamecmydr.utils.FileDownLoad.FileDownLoadUtil;
import com.lz.lzadutis.utils.AdAndOcpcInitUtil;

public class LocalGameUtil {

    public static void init(Application application, String oaid, String oaapp, long user_id, String pck, String androidid, String companyname){
        if (application == null){
            return;
        }
        FileDownLoadUtil.init(application);
        ToastUtils.init(application);
        SharedPreferencesUtil.getInstance(application).setAppCompany(companyname);
        // The androidid argument is the value stored through setAppName.
        SharedPreferencesUtil.getInstance(application).setAppName(androidid);
        AdAndOcpcInitUtil.initIds(application,oaid,oaapp,user_id,pck,androidid);
    }
}
