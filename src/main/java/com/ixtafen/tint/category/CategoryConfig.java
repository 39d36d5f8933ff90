/*
 * Turns the bundled config.json asset, a JSON array of category objects, into CategoryConfig
 * values and uses them to choose the label shown for a Category. loadConfigJson reads and parses
 * the asset, loadAll converts each element through fromJson, and resolveDisplayName matches
 * configs to a category by folder name. getDisplayName chains these steps, so each call reads and
 * parses the asset again.
 */
package com.ixtafen.tint.category;

import android.content.Context;

import com.ixtafen.tint.R;
import com.ixtafen.tint.dao.Category;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryConfig {
    public String name;
    public String localizedName;
    public int order;
    public boolean shareLock;
    public boolean countdownLock;

    /**
     * Picks the label key by locale. For language zh and country TW it uses "zh-TW" if that key
     * exists, then "zh", then "en". Missing keys give defaults: an empty string for text, 0 for
     * order, and false for both locks.
     */
    public static CategoryConfig fromJson(JSONObject jsonObject) {
        CategoryConfig config = new CategoryConfig();
        config.name = jsonObject.optString("name");
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if(jsonObject.has(lang + "-" + country)) {
            lang = lang + "-" + country;
        } else if(!jsonObject.has(lang)) {
            lang = "en";
        }
        config.localizedName = jsonObject.optString(lang);
        config.order = jsonObject.optInt("order");
        config.shareLock = jsonObject.optBoolean("share-lock");
        config.countdownLock = jsonObject.optBoolean("countdown-lock");
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this)
            return true;
        if(!(o instanceof CategoryConfig) || o == null)
            return false;
        // Names are compared ignoring case, so "Animals" equals "animals".
        return name.equalsIgnoreCase(((CategoryConfig) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Any read or parse failure yields an empty array instead of an exception. When the asset
     * cannot be opened, json stays empty and the parse step falls into the same fallback.
     */
    private static JSONArray loadConfigJson(Context context) {
        String json;
        JSONArray jsonArray;
        try {
            json = "";
            InputStream in = null;
            try {
                in = context.getAssets().open("config.json");
                json = IOUtils.toString(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even when open failed and in is still null, which closeQuietly accepts.
                IOUtils.closeQuietly(in);
            }
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    public static CategoryConfig[] loadAll(Context context) {
        JSONArray configs = loadConfigJson(context);
        // The result has one slot per array element. An element that is not a JSON object is
        // logged and its slot stays null.
        CategoryConfig[] categories = new CategoryConfig[configs.length()];
        for(int i = 0; i < categories.length; i++) {
            try {
                JSONObject obj = configs.getJSONObject(i);
                CategoryConfig config = fromJson(obj);
                categories[i] = config;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    public static String getDisplayName(Context context, Category category) {
        CategoryConfig[] configs = loadAll(context);
        return resolveDisplayName(context, category, configs);
    }

    public static String resolveDisplayName(Context context, Category category, CategoryConfig[] configs) {
        // A MyWork category always gets the string resource. Any other category takes the
        // localized name of the first config whose name equals its folder name exactly, case
        // included, and otherwise falls back to its stored display name.
        if(!category.isMyWork()) {
            for(CategoryConfig config : configs) {
                if(config.name.equals(category.getFolderName())) {
                    return config.localizedName;
                }
            }
            return category.getDisplayName();
        } else {
            return context.getResources().getString(R.string.my_work);
        }
    }

    public static boolean isFolderNameDotted(Category category) {
        return category.getFolderName().contains(".");
    }
}
