/*
 * Decides VIP access from two cached SharedPreferencesUtil flags. It is true only when both the Wx
 * login flag and the VIP flag are set, so a stored VIP flag alone grants nothing.
 */
package com.lz.localgamecmydr.utils;

import android.content.Context;

import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;

public class UserAccountUtil {

    /***
     * 获取是否能使用vip
     * @param context
     * @return 能否使用vip
     */
    public static boolean canUseVip(Context context)
    {
        boolean isWxLogin = SharedPreferencesUtil.getInstance(context).getIsWxLogin();
        return isWxLogin && SharedPreferencesUtil.getInstance(context).getIsVip();
    }
}
