/*
 * Wraps the com.hjq.toast library: init sets it up with the Application, and showShortToast shows
 * non-empty text in the library's black style, set again before each toast.
 */
package com.lz.localgamecmydr.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.hjq.toast.style.BlackToastStyle;

public class ToastUtils {

    public static void init(Application context)
    {
        if (context == null)
        {
            return;
        }
        com.hjq.toast.ToastUtils.init(context);
    }

    public static void showShortToast(Context context,String content)
    {
        if (TextUtils.isEmpty(content))
        {
            return;
        }
        com.hjq.toast.ToastUtils.setStyle(new BlackToastStyle());
        com.hjq.toast.ToastUtils.show(content);
    }
    /**
     * Lets callers without a Context show a toast; the library works from the Application passed
     * to init.
     */
    public static void showShortToast(String content)
    {
        showShortToast(null,content);
    }
}
