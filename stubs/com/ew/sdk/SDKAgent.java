// Stand-in for the ad SDK's (com.ew.sdk) entry point, which is not served. It shows no ads; the ad
// server's answer (online params, native ad entries) is read from <filesDir>/sdk_stand_in.json:
// {"params": {"ad_enable": "true", ...}, "native": [{"pkgname": "...", "weight": 3, "title": "...",
// "img": "file:///..."}]}. Without that file nothing is served.
package com.ew.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ew.sdk.data.AdBase;
import com.ew.sdk.data.SelfAdData;
import com.ew.sdk.self.NativeAdData;

import e.w.LogHelper;
import e.w.RewardListenerHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SDKAgent {

    public static final String ANSWER_FILE = "sdk_stand_in.json";

    static Context context;
    private static AdListener adListener;

    /** For tests: every ad the app asked the SDK to show, in order (none is ever shown). */
    public static final List<AdBase> asked = new ArrayList<>();

    /** For tests: the listener the app registered, to report what a serving SDK would (onAdShow). */
    public static AdListener getAdListener() {
        return adListener;
    }

    public static void setHomeShowInterstitial(boolean show) {
        // no interstitials to show
    }

    public static void setTransparentNavBar(boolean transparent) {
        // no ad screens to style
    }

    public static void setVersionCheckEnable(boolean enable) {
        // no server to ask for versions
    }

    public static void setDebug(boolean debug) {
        // nothing to log beyond exceptions
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        RewardListenerHolder.listener = listener;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void onCreate(Activity activity) {
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void showInterstitial(Activity activity, String placement) {
        noFill(new AdBase("interstitial", placement));
    }

    public static void showBanner(Activity activity) {
        noFill(new AdBase("banner", null));
    }

    public static void hideBanner(Activity activity) {
    }

    public static void showNative(Activity activity, int left, int top, int width, int height) {
        noFill(new AdBase("native", null));
    }

    public static void hideNative(Activity activity) {
    }

    public static boolean hasNative() {
        return false;
    }

    /** A plain exit dialog: yes calls onExit, no calls onNo. */
    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNo();
                    }
                })
                .show();
    }

    /** The answer file's param, or "" when there is none. */
    public static String getOnlineParam(String key) {
        JSONObject answer = readAnswer();
        JSONObject params = answer == null ? null : answer.optJSONObject("params");
        return params == null ? "" : params.optString(key);
    }

    /** Up to count entries of the answer file's "native" array, or null without them. */
    public static List<NativeAdData> getSelfNativeAdData(String placement, int count) {
        JSONObject answer = readAnswer();
        JSONArray entries = answer == null ? null : answer.optJSONArray("native");
        if (entries == null) {
            return null;
        }
        List<NativeAdData> list = new ArrayList<>();
        for (int i = 0; i < entries.length() && list.size() < count; i++) {
            JSONObject json = entries.optJSONObject(i);
            if (json != null) {
                SelfAdData data = new SelfAdData();
                data.pkgname = json.optString("pkgname");
                data.weight = json.optInt("weight");
                data.title = json.optString("title");
                data.img = json.optString("img");
                list.add(new NativeAdData(data));
            }
        }
        return list;
    }

    private static void noFill(AdBase ad) {
        asked.add(ad);
        if (adListener != null) {
            adListener.onAdNoFound(ad);
        }
    }

    private static JSONObject readAnswer() {
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), ANSWER_FILE);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new JSONObject(IOUtils.toString(in, "UTF-8"));
        } catch (Exception e) {
            LogHelper.logException(e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
