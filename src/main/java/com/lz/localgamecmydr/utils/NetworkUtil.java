/*
 * Reports whether a Wi-Fi or mobile network is currently connected by scanning every network the
 * ConnectivityManager lists.
 */
package com.lz.localgamecmydr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        boolean isWifiAvailable = false, isMobileAvailable = false;
        // Only types named WIFI or MOBILE (case-insensitive) count, so a connected network of any
        // other type leaves the result false. With no networks listed the result is also false.
        for (NetworkInfo info : networkInfos) {
            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI") && info.isConnected()) {
                isWifiAvailable = true;
            }
            if (typeName.equalsIgnoreCase("MOBILE") && info.isConnected()) {
                isMobileAvailable = true;
            }
        }

        return isWifiAvailable || isMobileAvailable;
    }
}
