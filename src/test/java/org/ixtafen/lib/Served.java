/*
 * Writes the ad server's answer that the SDK stub reads from filesDir, before or during a test, so
 * the app sees served params and native ad entries. The nested Application subclasses write their
 * answer in onCreate and only then call super.onCreate. serve swaps the answer during a test and
 * fetches the params again, and reset clears the static state served into the process. Icons are
 * byte prefixes of the app's shareapp.png asset, copied into filesDir/served and given as file:
 * URLs.
 */
package org.ixtafen.lib;

import android.content.Context;

import com.ew.sdk.SDKAgent;
import com.ixtafen.tint.DeviceApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad server's answer as the SDK stand-in reads it (files/sdk_stand_in.json), with icons at
 * file: URLs. The nested apps start with an answer already in place, as on a served device.
 */
public class Served {

    /** Ads on, the save dialog's ad enabled and one featured app. */
    public static class AdsOn extends DeviceApp {
        @Override
        public void onCreate() {
            // The answer must exist before super.onCreate, where the app's startup fetches the
            // online params; while the file is missing, SDKAgent.getOnlineParam gives "" for every
            // key.
            try {
                // Param values are strings, since getOnlineParam reads them with optString, so
                // feature_app goes in already serialized by feature.
                write(this, new JSONObject().put("params", new JSONObject().put("ad_enable", "true")
                        .put("show_save_ad", "true").put("feature_app", feature(this))).toString());
            } catch (Exception e) {
                // Any JSON or file failure aborts the app start, so the test fails here instead of
                // running with no answer.
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    /** Online params (ads forced on by version), a featured app, more apps and native entries. */
    public static class Full extends DeviceApp {
        @Override
        public void onCreate() {
            try {
                // ad_enable is false, but StartUpTest expects ads on because this build's version
                // is below 2831. Each more_apps entry varies one thing: com.example.installed is
                // installed by the test, m3's icon is cut to 99 bytes, and names and descriptions
                // carry language and region suffixes.
                JSONObject params = new JSONObject()
                        .put("ad_enable", "false").put("show_all_ad_bellow_version_code", "2831")
                        .put("feature_app", feature(this))
                        .put("more_enable", "true").put("inpush", "false").put("show_save_ad", "true")
                        .put("new_version_code", "2900").put("discount", "30")
                        .put("more_apps", new JSONArray()
                                .put(new JSONObject().put("pkg", "com.example.installed").put("icon", icon(this, "m1", 10000))
                                        .put("name", "Installed").put("name-de", "Installiert").put("name-de-DE", "Installiert DE")
                                        .put("descript", "Plays").put("descript-de-AT", "Spielt"))
                                .put(new JSONObject().put("pkg", "com.example.market").put("icon", icon(this, "m2", 10000))
                                        .put("name", "Market").put("name-de-AT", "Markt AT").put("name-de", "Markt")
                                        .put("descript", "Buy it"))
                                .put(new JSONObject().put("pkg", "com.example.tiny").put("icon", icon(this, "m3", 99))
                                        .put("name", "Tiny").put("descript", "icon too small"))
                                .put(new JSONObject().put("pkg", "com.example.plain").put("icon", icon(this, "m4", 10000))
                                        .put("name", "Plain").put("name-fr", "Simple").put("descript-de", "Einfach")).toString());
                JSONArray natives = new JSONArray();
                // StartUpTest expects the -1 entry and the installed package to be dropped, and
                // heavy (5) to be stored ahead of light, whose weight 0 is stored as 1.
                String[] pkgs = {"light", "heavy", "negative", "installed"};
                int[] weights = {0, 5, -1, 3};
                for (int i = 0; i < pkgs.length; i++) {
                    natives.put(new JSONObject().put("pkgname", "com.example." + pkgs[i]).put("weight", weights[i])
                            .put("title", pkgs[i]).put("img", icon(this, pkgs[i], 10000)));
                }
                write(this, new JSONObject().put("params", params).put("native", natives).toString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            super.onCreate();
        }
    }

    /** The feature_app param: one featured app. */
    public static String feature(Context context) throws Exception {
        return new JSONArray().put(new JSONObject().put("pkg", "com.example.feature").put("name", "Feature")
                .put("img", icon(context, "feature", 10000)).put("weight", 4)).toString();
    }

    /** Writes the answer file, as the ad server's next answer. */
    public static void write(Context context, String json) {
        try {
            // Replaces the whole file. SDKAgent reads it again on every getOnlineParam and
            // getSelfNativeAdData call, so every later read sees this answer.
            FileUtils.writeStringToFile(new File(context.getFilesDir(), SDKAgent.ANSWER_FILE), json);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Serves json and fetches the online params again, as a later start does. */
    public static void serve(Context context, String json) {
        write(context, json);
        // The fetch runs only after the write, so it reads the new answer.
        AppAgent.fetchOnlineParams(context);
    }

    /** The file: URL of an icon of the given size made from the app's share picture. */
    static String icon(Context context, String name, int bytes) throws IOException {
        File dir = new File(context.getFilesDir(), "served");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        byte[] png;
        try (InputStream in = context.getAssets().open("shareapp.png")) {
            png = IOUtils.toByteArray(in);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Copies at most bytes of the picture: 10000 keeps the whole asset if the asset is no
            // larger, while 99 keeps only its first 99 bytes.
            out.write(png, 0, Math.min(bytes, png.length));
        }
        // StartUpTest rebuilds this exact string to find the cached copy under its hashCode, so
        // the string must keep the form that File.toURI gives it.
        return file.toURI().toString();
    }

    /** Forgets what this process was served, as a new process would. */
    public static void reset() {
        // Both are static, so without this, one test's featured apps and asked ads would carry
        // into the next test run in the same class loader.
        AppAgent.moreInformation = null;
        SDKAgent.asked.clear();
    }
}
