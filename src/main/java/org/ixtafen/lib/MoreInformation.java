/*
 * Parses a JSON array of apps and rewrites each "img" to a local cache file path named after the
 * image URL. Each entry becomes an AppInfo in data only once its image file is present: at once if
 * a prefs flag and the file both say so, otherwise after a background download. data is a
 * CopyOnWriteArraySet, so download threads can add to it while readers iterate, and it keeps
 * growing after the constructor returns.
 */
package org.ixtafen.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.IOUtils;
import org.ixtafen.lib.bean.AppInfo;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreInformation {

    public Set<AppInfo> data = new CopyOnWriteArraySet<>();

    public MoreInformation(final Context context, String json) {
        final SharedPreferences prefs = context.getSharedPreferences("feature_app", Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                final String url = jsonObject.getString("img");
                final String name = "" + url.hashCode();
                final File file = new File(context.getCacheDir(), name);
                // The URL is swapped for the local path before any AppInfo is built, so AppInfo
                // always receives the file path.
                jsonObject.put("img", file.getAbsolutePath());

                // Both checks are needed because the cache directory can be cleared while the
                // prefs flag remains.
                if (prefs.getBoolean(name, false) && file.exists()) {
                    data.add(new AppInfo(jsonObject));
                } else {
                    // One thread per missing image; a failed download leaves that entry out of
                    // data and its flag unset, so the next construction tries again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                IOUtils.copy(new URL(url).openStream(), new FileOutputStream(file));
                                prefs.edit().putBoolean(name, true).apply();
                                data.add(new AppInfo(jsonObject));
                                if (AppAgent.logEnable) {
                                    Log.e("IXTAFEN", "dl complete : " + url);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (AppAgent.logEnable) {
                                    Log.e("IXTAFEN", "ioex " + url);
                                }
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getColumnCount() {
        // Reports one column once any app has been added, otherwise zero.
        return data.size() > 0 ? 1 : 0;
    }

    public final Set<AppInfo> getColumnData(int column) {
        // The column argument is ignored; callers get the live set, which download threads may
        // still extend.
        return data;
    }

    public final AppInfo query(String packageName) {
        // Returns null for every package name.
        return null;
    }

}
