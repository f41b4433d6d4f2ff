/*
 * Wraps one private preferences file named "localgame_config" behind a single shared instance,
 * with a typed getter and setter for each stored value. Every write goes through apply(), so it
 * reaches disk asynchronously but the next read sees it at once. Per-user keys get "_u" plus the
 * current user id appended, so setUserid must come before any ByUser read or write meant for that
 * user. clearData relies on the same suffix to remove them.
 */
package com.lz.localgamecmydr.utils.CacheUtis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's stored settings and progress. Values whose name ends in ByUser are kept per user id,
 * so another account starts fresh and the old account finds its values again after logging back in.
 */
public class SharedPreferencesUtil {
    /**
     * Replaced only when a call passes a different application context.
     */
    private static SharedPreferencesUtil mInstance;
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences("localgame_config", Context.MODE_PRIVATE);
    }

    /**
     * The instance always holds the application context, so passing an activity here does not keep
     * that activity alive.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            mInstance = new SharedPreferencesUtil(appContext);
        }
        return mInstance;
    }

    // 当前用户的键
    private String userKey(String key) {
        // With user id "42", "HasShowGuide" becomes "HasShowGuide_u42". With no user stored it
        // becomes "HasShowGuide_u", one bucket shared by every logged-out state.
        return key + "_u" + getUserid();
    }

    private String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    private void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    private int getInt(String key, int defValue) {
        return mSharedPreferences.getInt(key, defValue);
    }

    private void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Every long read defaults to 0, which callers get for a value never stored.
     */
    private long getLong(String key) {
        return mSharedPreferences.getLong(key, 0);
    }

    private void putLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Every boolean read defaults to false when the key was never written.
     */
    private boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    private void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * After every login: the VIP state is asked of the server again, so a stored one must not
     * carry over.
     */
    public void resetData() {
        // Only the VIP flag is cleared; the user id, token and per-user values stay.
        putBoolean("IsVip", false);
    }

    /**
     * After the account is deleted: the session, the login and VIP state and every value kept for
     * this user go.
     */
    public void clearData() {
        // The suffix must be built before Userid is removed below. Afterwards getUserid would
        // return "" and the suffix would shrink to "_u".
        String suffix = "_u" + getUserid();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // getAll returns a copy, so removals queued on the editor do not disturb this loop.
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (key.endsWith(suffix)) {
                editor.remove(key);
            }
        }
        // All removals go out in one apply, so no reader sees the per-user values gone while the
        // session keys remain.
        editor.remove("Userid").remove("Token").remove("IsWxLogin").remove("IsVip").apply();
    }

    public String getUserid() {
        // An empty string, never null, means no user is stored.
        return getString("Userid", "");
    }

    public void setUserid(String userid) {
        putString("Userid", userid);
    }

    public String getToken() {
        return getString("Token", "");
    }

    public void setToken(String token) {
        putString("Token", token);
    }

    public boolean getIsWxLogin() {
        return getBoolean("IsWxLogin");
    }

    public void setIsWxLogin(boolean isWxLogin) {
        putBoolean("IsWxLogin", isWxLogin);
    }

    public boolean getIsVip() {
        return getBoolean("IsVip");
    }

    public void setIsVip(boolean isVip) {
        putBoolean("IsVip", isVip);
    }

    public String getAppName() {
        return getString("AppName", "");
    }

    public void setAppName(String appName) {
        putString("AppName", appName);
    }

    public void setAppCompany(String appCompany) {
        putString("AppCompany", appCompany);
    }

    public void setAnZhuoid(String anZhuoid) {
        putString("AnZhuoid", anZhuoid);
    }

    public void setOaid(String oaid) {
        putString("Oaid", oaid);
    }

    public String getNewVerison() {
        return getString("NewVerison", "");
    }

    public void setNewVerison(String newVerison) {
        putString("NewVerison", newVerison);
    }

    public String getFirstInTime() {
        return getString("FirstInTime", "");
    }

    public void setFirstInTime(String firstInTime) {
        putString("FirstInTime", firstInTime);
    }

    public int getLaunchTimes() {
        return getInt("LaunchTimes", 0);
    }

    public void setLaunchTimes(int launchTimes) {
        putInt("LaunchTimes", launchTimes);
    }

    public boolean getHasShowysxy() {
        return getBoolean("HasShowysxy");
    }

    public void setHasShowysxy(boolean hasShowysxy) {
        putBoolean("HasShowysxy", hasShowysxy);
    }

    public boolean getJiHuoStatus() {
        return getBoolean("JiHuoStatus");
    }

    public void setJiHuoStatus(boolean jiHuoStatus) {
        putBoolean("JiHuoStatus", jiHuoStatus);
    }

    /**
     * The version code of the first run, recorded on the first read. Nothing older than this
     * install is known, so an unreadable one counts as new.
     */
    public int getInstallVerisonCode() {
        // A value of 0 or below means no code has been recorded yet.
        int code = getInt("InstallVerisonCode", 0);
        if (code <= 0) {
            try {
                code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // Because this positive value is stored, later reads return it and never retry the
                // lookup.
                code = Integer.MAX_VALUE;
            }
            putInt("InstallVerisonCode", code);
        }
        return code;
    }

    // myid + "_" + 当天零点秒数
    public String getIndexScanAdShowAnswer() {
        return getString("IndexScanAdShowAnswer", "");
    }

    public void setIndexScanAdShowAnswer(String myid, long dayStartSeconds) {
        // Only one myid and day pair is kept, and each call overwrites it. With myid "m7" and a
        // day start of 86400, the stored text is "m7_86400".
        putString("IndexScanAdShowAnswer", myid + "_" + dayStartSeconds);
    }

    public int getClassDetailPageNum(String classId) {
        // Each class id has its own key, shared by all users, and a class never stored starts at
        // page 1.
        return getInt("ClassDetailPageNum_" + classId, 1);
    }

    public void setClassDetailPageNum(String classId, int pageNum) {
        putInt("ClassDetailPageNum_" + classId, pageNum);
    }

    /**
     * Scene-keyed tili values are shared by all users, unlike the ByUser ones; a scene never
     * stored reads 0.
     */
    public long getSpentTiliTime(String scene) {
        return getLong("SpentTiliTime_" + scene);
    }

    public void setSpentTiliTime(String scene, long time) {
        putLong("SpentTiliTime_" + scene, time);
    }

    public int getSpendTiLiCnt(String scene) {
        return getInt("SpendTiLiCnt_" + scene, 0);
    }

    public void setSpendTiLiCnt(String scene, int cnt) {
        putInt("SpendTiLiCnt_" + scene, cnt);
    }

    public int getSpendNewPersonTiLiCnt(String scene) {
        return getInt("SpendNewPersonTiLiCnt_" + scene, 0);
    }

    public void setSpendNewPersonTiLiCnt(String scene, int cnt) {
        putInt("SpendNewPersonTiLiCnt_" + scene, cnt);
    }

    /**
     * Keyed per user and per mtype: mtype "a" for user "42" is stored as "HasCutLife_a_u42".
     */
    public boolean getHasCutLifeByUser(String mtype) {
        return getBoolean(userKey("HasCutLife_" + mtype));
    }

    public void setHasCutLifeByUser(String mtype, boolean hasCutLife) {
        putBoolean(userKey("HasCutLife_" + mtype), hasCutLife);
    }

    public boolean getHasShowGuideByUser() {
        return getBoolean(userKey("HasShowGuide"));
    }

    public void setHasShowGuideByUser(boolean hasShowGuide) {
        putBoolean(userKey("HasShowGuide"), hasShowGuide);
    }

    public boolean getUnlockStatusByUser(String scene) {
        return getBoolean(userKey("UnlockStatus_" + scene));
    }

    public void setUnlockStatusByUser(String scene, boolean unlock) {
        putBoolean(userKey("UnlockStatus_" + scene), unlock);
    }

    /**
     * Reads 0 when nothing has been stored for the current user.
     */
    public int getMaxCollectionVolumeByUser() {
        return getInt(userKey("MaxCollectionVolume"), 0);
    }

    public void setMaxCollectionVolumeByUser(int volume) {
        putInt(userKey("MaxCollectionVolume"), volume);
    }

    public long getSpentRefreshChanceTimeByUser() {
        return getLong(userKey("SpentRefreshChanceTime"));
    }

    public void setSpentRefreshChanceTimeByUser(long time) {
        putLong(userKey("SpentRefreshChanceTime"), time);
    }

    public int getSpendRefreshChanceCntByUser() {
        return getInt(userKey("SpendRefreshChanceCnt"), 0);
    }

    public void setSpendRefreshChanceCntByUser(int cnt) {
        putInt(userKey("SpendRefreshChanceCnt"), cnt);
    }

    public int getMYPageNumByUser() {
        // Defaults to 1 for each user, so another account starts from the first page.
        return getInt(userKey("MYPageNum"), 1);
    }

    public void setMYPageNumByUser(int pageNum) {
        putInt(userKey("MYPageNum"), pageNum);
    }
}
