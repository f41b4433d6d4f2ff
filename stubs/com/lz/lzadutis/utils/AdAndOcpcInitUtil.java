/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. Setting up the ad networks is a no-op here; the ids are only noted in the log.
 */
package com.lz.lzadutis.utils;

import android.content.Context;
import android.util.Log;

public class AdAndOcpcInitUtil {
    private static final String TAG = "LzAd";

    public static void initIds(Context context, String oaid, String oaapp, long userId, String pck, String androidId) {
        Log.i(TAG, "initIds oaid=" + oaid + " oaapp=" + oaapp + " userId=" + userId + " pck=" + pck + " androidId=" + androidId);
    }

    public static void initAdSdks(Context context) {
        Log.i(TAG, "initAdSdks: no ad network in this stand-in");
    }
}
