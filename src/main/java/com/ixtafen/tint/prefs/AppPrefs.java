/*
 * Reads and writes single app settings in the default SharedPreferences, with one static getter or
 * setter per key and no cached state. Each getter supplies its own default for an absent key. Each
 * setter uses apply, which updates memory at once and writes to disk in the background, so a
 * getter called right after sees the new value. getBooleanPref and setBooleanPref reach any
 * boolean key, including keys with no dedicated method.
 */
package com.ixtafen.tint.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixtafen.tint.R;

public class AppPrefs {

    /**
     * Key for the noVip flag. It is public so callers can also pass it to getBooleanPref or
     * setBooleanPref.
     */
    public static final String NO_VIP = "noVip";

    public static String getLastWorkPath(Context context) {
        // Empty string when no path has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_last_work_path", "");
    }

    public static void setLastWorkPath(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("pref_last_work_path", value).apply();
    }

    public static int getLastColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_key_last_color", context.getResources().getColor(R.color.default_last_color));
    }

    public static void setVersionCode(Context context, int v) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("versionCode", v).apply();
    }

    public static int getVersionCode(Context context) {
        // -1 when no version code has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("versionCode", -1);
    }

    public static void setSaveCount(Context context, int v) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("saveCount", v).apply();
    }

    public static int getSaveCount(Context context) {
        // 0 when no count has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("saveCount", 0);
    }

    public static void setLastColor(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("pref_key_last_color", value).apply();
    }

    /**
     * -1 when no time has been stored.
     */
    public static long getLastOpenTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("last_open_time", -1);
    }

    public static void setLastOpenTime(Context context, long value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong("last_open_time", value).apply();
    }

    /**
     * -1 when no start time has been stored.
     */
    public static long getStartTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("startTime", -1);
    }

    public static void setStartTime(Context context, long value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong("startTime", value).apply();
    }

    public static boolean isFiveDayRepeat(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("five_day_repeat", false);
    }

    public static void setFiveDayRepeat(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("five_day_repeat", value).apply();
    }

    /**
     * Reads the "buy" key, which has no dedicated setter; setBooleanPref(context, "buy", value)
     * writes it.
     */
    public static boolean isBought(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("buy", false);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, false);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(key, value).apply();
    }

    /**
     * Like isBought, this key has no dedicated setter, and "countdownComplete" is written through
     * setBooleanPref.
     */
    public static boolean isCountdownComplete(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("countdownComplete", false);
    }

    /**
     * Defaults to true, so tips show until setShowTips(false) is called.
     */
    public static boolean isShowTips(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("showTips", true);
    }

    public static void setShowTips(Context context, boolean showTips) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("showTips", showTips).apply();
    }

    /**
     * true until setFirstTime stores false.
     */
    public static boolean isFirstTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("firstTime", true);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("firstTime", firstTime).apply();
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isShareLock(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("shareLock", true);
    }

    public static void setShareLock(Context context, boolean isShareLock) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("shareLock", isShareLock).apply();
    }

    /**
     * Falls back to "christmas" when no skin has been chosen.
     */
    public static String getSkin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("skin", "christmas");
    }

    public static void setSkin(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString("skin", value).apply();
    }

    public static void setSkinVersionCode(Context context, int v) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("skinVersionCode", v).apply();
    }

    public static int getSkinVersionCode(Context context) {
        // 0 when no skin version has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("skinVersionCode", 0);
    }

    /**
     * True when either purchase key is set. For example, unlock_category_all false and remove_ads
     * true gives true, and both absent gives false.
     */
    public static boolean isPremium(Context context) {
        return getBooleanPref(context, "unlock_category_all")
                || getBooleanPref(context, "remove_ads");
    }
    /**
     * 0 when absent; this class has no setter for it.
     */
    public static int getMoreDataVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("moreDataVersion", 0);
    }

    public static boolean isNoVip(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(NO_VIP, false);
    }

    public static void setNoVip(Context context, boolean noVip) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean(NO_VIP, noVip).apply();
    }
}
