/*
 * Plain stand-in for the maker's ad SDK (com.lz.lzadutis), which is not served; no real ad network is
 * contacted. The ad settings the app stores, kept in the SDK's own SharedPreferences.
 */
package com.lz.lzadutis.utils.CacheUtis;

import android.content.Context;
import android.content.SharedPreferences;

public class LzAdAndOcpcSharedPreferencesUtil {
    private SharedPreferences mSharedPreferences;

    private LzAdAndOcpcSharedPreferencesUtil(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences("lzad_ocpc", Context.MODE_PRIVATE);
    }

    public static LzAdAndOcpcSharedPreferencesUtil getInstance(Context context) {
        return new LzAdAndOcpcSharedPreferencesUtil(context);
    }

    private String get(String key) {
        return mSharedPreferences.getString(key, "");
    }

    private void set(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public String getCsjXxlId() {
        return get("csj_xxl_id");
    }

    public void setCsjXxlId(String id) {
        set("csj_xxl_id", id);
    }

    public String getAdShowJlConfigRelease() {
        return get("ad_show_jl_config_release");
    }

    public void setAdShowJlConfigRelease(String config) {
        set("ad_show_jl_config_release", config);
    }

    public String getAdShowKpConfigRelease() {
        return get("ad_show_kp_config_release");
    }

    public void setAdShowKpConfigRelease(String config) {
        set("ad_show_kp_config_release", config);
    }

    public String getAdShowQpConfigRelease() {
        return get("ad_show_qp_config_release");
    }

    public void setAdShowQpConfigRelease(String config) {
        set("ad_show_qp_config_release", config);
    }

    public String getAdShowCpConfigRelease() {
        return get("ad_show_cp_config_release");
    }

    public void setAdShowCpConfigRelease(String config) {
        set("ad_show_cp_config_release", config);
    }

    public String getAdShowConfig() {
        return get("ad_show_config");
    }

    public void setAdShowConfig(String config) {
        set("ad_show_config", config);
    }

    public String getAdShowIds() {
        return get("ad_show_ids");
    }

    public void setAdShowIds(String ids) {
        set("ad_show_ids", ids);
    }
}
