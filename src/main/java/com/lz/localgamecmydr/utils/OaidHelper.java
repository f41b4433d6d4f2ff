/*
 * Reads the device's OAID for the ad statistics. No OAID provider (the device-id SDK the
 * certificate is meant for) is part of this app, so getDeviceIds reports none: the callback gets an
 * empty id at once and login goes on without it.
 */
package com.lz.localgamecmydr.utils;

import android.content.Context;
import android.support.annotation.NonNull;

public class OaidHelper {

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }

    private final AppIdsUpdater mAppIdsUpdater;

    public OaidHelper(AppIdsUpdater appIdsUpdater) {
        mAppIdsUpdater = appIdsUpdater;
    }

    public void getDeviceIds(Context context, String cert) {
        if (mAppIdsUpdater != null) {
            mAppIdsUpdater.OnIdsAvalid("");
        }
    }
}
