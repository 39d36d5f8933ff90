/*
 * Stores boolean flags in the private "new_prefs" file under a normalized key, so "Sea Life"
 * becomes "new_sea_life"; absent flags read as false.
 */
package com.ixtafen.tint.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NewPrefs {

    private SharedPreferences prefs;

    public NewPrefs(Context context) {
        this.prefs = context.getSharedPreferences("new_prefs", Context.MODE_PRIVATE);
    }

    public boolean getNewFlag(String key) {
        return prefs.getBoolean("new_" + key.toLowerCase().replaceAll(" ", "_"), false);
    }

    public void setNewFlag(String key, boolean newFlag) {
        prefs.edit().putBoolean("new_" + key.toLowerCase().replaceAll(" ", "_"), newFlag).apply();
    }
}
