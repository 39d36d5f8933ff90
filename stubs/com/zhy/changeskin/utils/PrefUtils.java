// Stand-in for the ChangeSkin library's preferences (com.zhy.changeskin), which is not served: the
// current skin (package, path, suffix) in the library's own SharedPreferences.
package com.zhy.changeskin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    private static final String PREFS_NAME = "change_skin";
    private static final String KEY_PKG = "skin_pkg";
    private static final String KEY_PATH = "skin_path";
    private static final String KEY_SUFFIX = "skin_suffix";

    private final SharedPreferences prefs;

    public PrefUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The skin's package, or null while no skin was chosen. */
    public String getPluginPkg() {
        return prefs.getString(KEY_PKG, null);
    }

    /** "" when resources go by their plain names. */
    public String getSuffix() {
        return prefs.getString(KEY_SUFFIX, "");
    }

    public void putPlugin(String path, String pkg) {
        prefs.edit().putString(KEY_PATH, path).putString(KEY_PKG, pkg).apply();
    }

    public void putSuffix(String suffix) {
        prefs.edit().putString(KEY_SUFFIX, suffix).apply();
    }

    /** Forgets the current skin. */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
