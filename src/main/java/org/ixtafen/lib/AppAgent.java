/*
 * Static facade that forwards Activity lifecycle calls and ad requests (interstitial, banner,
 * native, exit dialog) to SDKAgent, with most ad calls gated on the online-controlled show flag. A
 * listener registered at class load tracks whether an interstitial is on screen, so show() does
 * not request a second one. fetchOnlineParams and fetchMore build moreInformation, from the
 * feature_app param or from SDK self native ads, and then call updateOnlineConfig. That method
 * copies selected online params into SharedPreferences, starts background icon downloads and
 * stores package weights. It reads moreInformation, so it must run only after that field is set,
 * as both callers do.
 */
package org.ixtafen.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ew.sdk.AdListener;
import com.ew.sdk.ExitListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.AdBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.ixtafen.lib.ads.dialog.OnExitListener;
import org.ixtafen.lib.ads.works.AdBannerType;
import org.ixtafen.lib.ads.works.OnRewardListener;
import org.ixtafen.lib.bean.AppInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插屏条入口
 */
public class AppAgent {

    /**
     * LAUNCH and HOME hold the same value "home", so passing either to show() asks SDKAgent for
     * the same screen.
     */
    public static final String LAUNCH = "home";

    public static final String HOME = "home";

    public static final String MAIN = "main";

    public static final String PAUSE = "pause";

    public static final String SWITCH_IN = "switchin";

    /**
     * Set true by onAdShow and back to false by onAdClosed or onAdNoFound in the listener below.
     */
    private static boolean interstitialShow;
    /**
     * Starts true so ads run before online params arrive; fetchOnlineParams overwrites it, and
     * updateOnlineConfig ANDs it into the boolean flags it stores.
     */
    private static boolean show = true;
    /**
     * 更多应用描述
     */
    static MoreInformation moreInformation;
    static boolean logEnable = false;

    static {
        // Runs once, when the class is first loaded, so interstitial tracking is active before any
        // lifecycle or show call.
        SDKAgent.setAdListener(new AdListener() {
            @Override
            public void onAdLoadSucceeded(AdBase ad) {

            }

            @Override
            public void onAdNoFound(AdBase ad) {
                interstitialShow = false;
            }

            @Override
            public void onAdError(AdBase ad, String error, Exception e) {

            }

            @Override
            public void onAdClosed(AdBase ad) {
                interstitialShow = false;
            }

            @Override
            public void onAdShow(AdBase ad) {
                interstitialShow = true;
            }
        });
    }

    /**
     * 当Activity创建时的回调 建议在{@link Activity#onCreate(Bundle)}中调用
     *
     * @param activity {@link Activity#onCreate(Bundle)}中的实例
     */
    public static void onCreate(Activity activity) {
        SDKAgent.onCreate(activity);
    }

    /**
     * 当Activity对在用户面前恢复时的回调 无视 建议在{@link Activity#onResume()}中调用
     *
     * @param activity {@link Activity#onResume()}中的实例
     */
    public static void onResume(final Activity activity) {
        SDKAgent.onResume(activity);
    }

    /**
     * 当Activity对在用户面前暂停时的回调 建议在{@link Activity#onPause()}中调用
     *
     * @param activity {@link Activity#onPause()}中的实例
     */
    public static void onPause(Activity activity) {
        SDKAgent.onPause(activity);
    }

    /**
     * 当Activity销毁时的回调 无视 建议在{@link Activity#onDestroy()}中调用
     *
     * @param activity {@link Activity#onDestroy()}中的实例
     */
    public static void onDestroy(Activity activity) {
        SDKAgent.onDestroy(activity);
    }

    /**
     * 当Activity对用户不在可见时的回调 无视 建议在{@link Activity#onStop()}中调用
     */
    public static void onStop() {

    }

    /**
     * 当Activity对正在启动时的回调 无视 建议在{@link Activity#onStart()}中调用
     *
     * @param activity {@link Activity#onStart()}中的实例
     */
    public static void onStart(Activity activity) {
        SDKAgent.onStart(activity);
    }

    /**
     * 无操作
     */
    public static void addBanner(Activity activity, AdBannerType type, int margin) {

    }

    /**
     * 显示插屏
     *
     * @param activity 上下文
     * @param screen   插屏位置
     * @param margin   边框
     */
    public static void show(Activity activity, String screen, int margin) {
        // Both conditions must hold: ads enabled online and no interstitial currently on screen.
        if (show && !interstitialShow) {
            SDKAgent.showInterstitial(activity, screen);
        }
    }

    /**
     * 显示横幅
     *
     * @param activity 上下文
     * @param margin   边框
     */
    public static void showBanner(Activity activity, int margin) {
        if (show) {
            SDKAgent.showBanner(activity);
        }
    }

    /**
     * 隐藏横幅
     *
     * @param activity 上下文
     * @param margin   间距
     */
    public static void hideBanner(Activity activity, int margin) {
        if (show) {
            SDKAgent.hideBanner(activity);

        }
    }

    /**
     * 退出展示
     *
     * @param margin           间距
     * @param onExitListener   监听
     * @param activity         上下文
     */
    public static void exit(Activity activity, final OnExitListener onExitListener, int margin) {
        // With ads disabled the listener fires at once and no dialog appears; onExitListener is
        // dereferenced in both branches, so it must not be null.
        if (!show) {
            onExitListener.onExitEvent();
        } else {
            SDKAgent.showExit(activity, new ExitListener() {
                @Override
                public void onExit() {
                    // The exit event fires only when the user confirms in the SDK dialog; onNo
                    // leaves the app running.
                    onExitListener.onExitEvent();
                }

                @Override
                public void onNo() {

                }
            });
        }
    }

    /**
     * 无操作
     */
    public static void setResourcePackageName(String packageName) {

    }

    /**
     * 获取更多
     */
    public static MoreInformation getMoreApps() {
        return moreInformation;
    }

    /**
     * 是否存在更多
     */
    public static boolean hasMoreApps() {
        // True only when ads are enabled and fetchMore or fetchOnlineParams has built
        // moreInformation.
        return show && moreInformation != null;
    }

    /**
     * 是否存在视频广告
     */
    public static boolean hasVedioAd() {
        // Returns false in every case.
        return false;
    }

    /**
     * 显示视频
     */
    public static void showVedio(Activity activity, int margin) {

    }

    /**
     * 显示视频
     */
    public static void showVedio(Activity activity, OnRewardListener listener, int margin) {

    }

    /**
     * 无操作
     */
    public static void setSmartBanner(boolean b) {

    }

    /**
     * 设置调试模式
     */
    public static void setDebug(boolean b) {
        SDKAgent.setDebug(b);
    }

    /**
     * 原生广告接口 显示原生广告 显示位置指定 大小按dp单位
     */
    public static void showNative(Activity activity, int left, int top, int width, int height) {
        SDKAgent.showNative(activity, left, top, width, height);
    }

    /**
     * 原生广告接口 隐藏原生广告
     */
    public static void hideNative(Activity activity) {
        SDKAgent.hideNative(activity);
    }

    /**
     * 原生广告接口 是否存在原生广告可用
     */
    public static boolean isNativeAdsAvailable() {
        return SDKAgent.hasNative();
    }

    /**
     * The body is empty, so every log() call in fetchMore discards its message; logEnable gates
     * only the direct Log calls elsewhere.
     */
    static void log(String msg) {
    }

    /**
     * Returns whether the SDK had at least one self native ad, asking for up to 6 from "default";
     * AppApplication keeps retrying until this returns true.
     */
    static boolean fetchMore(Context context) {
        List<com.ew.sdk.self.NativeAdData> datas;
        // The assignment inside the condition sets datas before its size is read; a null list and
        // an empty list both count as no native ads.
        boolean nativeValid = (datas = SDKAgent.getSelfNativeAdData("default", 6)) != null && datas.size() > 0;
        if (nativeValid) {
            log("native size " + datas.size());
            List<FeatureApp> featureApps = FeatureApp.fromFineBoost(context, datas);
            // List.toString joins each FeatureApp's JSON text, giving text like [{...}, {...}]
            // that MoreInformation parses as a JSON array; an empty list gives "[]", which still
            // passes the isEmpty check and yields an empty MoreInformation.
            String fstring = featureApps.toString();
            log("featureApp " + fstring);
            if (!TextUtils.isEmpty(fstring)) {
                moreInformation = new MoreInformation(context, fstring);
                log("moreInformation " + moreInformation.data.size());
                updateOnlineConfig(context);
            }
        } else {
            log("no native");
        }
        return nativeValid;
    }

    static void fetchOnlineParams(Context context) {
        String onlineParam = SDKAgent.getOnlineParam("feature_app");
        // Boolean.parseBoolean returns false for null or any text other than "true" in any case,
        // so a missing ad_enable param turns ads off.
        show = Boolean.parseBoolean(SDKAgent.getOnlineParam("ad_enable"));
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Builds whose versionCode is below this online threshold keep ads on regardless of
            // ad_enable, e.g. versionCode 10 with threshold "12" forces show true; a missing or
            // non-numeric threshold throws NumberFormatException, caught below, leaving show as
            // parsed from ad_enable.
            if (versionCode < Integer.parseInt(SDKAgent.getOnlineParam("show_all_ad_bellow_version_code"))) {
                show = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // moreInformation is replaced only when feature_app has text; a later successful fetchMore
        // replaces it again.
        if (!TextUtils.isEmpty(onlineParam)) {
            moreInformation = new MoreInformation(context, onlineParam);
            updateOnlineConfig(context);
        }
    }

    static void updateOnlineConfig(final Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("onlineconfig_agent_online_setting_" + mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // These flags are stored as "true" only when the online value parses true and show is also
        // true, e.g. native_ad_on "true" with show false stores "false"; an empty param leaves any
        // earlier stored value untouched.
        String[] strings = {"inpush", "more_enable", "native_ad_on", "show_save_ad"};
        String param;
        for (String key : strings) {
            param = SDKAgent.getOnlineParam(key);
            if (!TextUtils.isEmpty(param)) {
                editor.putString(key, String.valueOf(Boolean.parseBoolean(param) & show));
                if (logEnable) {
                    Log.d("IXTAFEN", String.format("ol config %s:%s", key, param));
                }
            }
        }
        // These four values are stored as the raw online text, without parsing.
        strings = new String[]{"new_version_code", "more_apps", "discount", "no_ad_devices"};
        for (String key : strings) {
            param = SDKAgent.getOnlineParam(key);
            if (!TextUtils.isEmpty(param)) {
                editor.putString(key, param);
                if (logEnable) {
                    Log.d("IXTAFEN", String.format("ol config %s:%s", key, param));
                }
            }
        }
        param = SDKAgent.getOnlineParam("more_apps");
        // A separate prefs file records which icons finished downloading, keyed by the icon URL's
        // hashCode string.
        final SharedPreferences prefs = mContext.getSharedPreferences("more_apps", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONArray jsonArray = new JSONArray(param);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when an entry lacks "icon"; the outer catch
                    // then ends the loop, so later entries are not processed.
                    final String icon = jsonObject.getString("icon");

                    final File dir = new File(mContext.getCacheDir(), "more_apps");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    final String name = "" + icon.hashCode();
                    final File iconFile = new File(dir, name);
                    // The flag is written only after a successful copy, so a failed download is
                    // attempted again on the next call.
                    if (!prefs.getBoolean(name, false)) {
                        // The download runs on its own thread because Android rejects network
                        // access on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(icon);
                                    IOUtils.copy(url.openStream(), new FileOutputStream(iconFile));
                                    prefs.edit().putBoolean(name, true).apply();
                                    if (logEnable) {
                                        Log.d("IXTAFEN", "copy more success");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (logEnable) {
                                        Log.e("IXTAFEN", "copy more failed");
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
        // Builds [{"package":..., "weight":...}] from the one column of moreInformation; apps
        // whose images are still downloading in MoreInformation threads are not yet in that set
        // and are left out of this snapshot.
        JSONArray jsonArray = new JSONArray();
        Set<AppInfo> features = moreInformation.getColumnData(0);
        for (AppInfo f : features) {
            try {
                JSONObject object = new JSONObject();
                object.put("package", f.getAppIdentify());
                object.put("weight", f.getWeight());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        editor.putString("weight", jsonArray.toString());
        // apply() commits every key put through this editor in one asynchronous write.
        editor.apply();
    }
}
