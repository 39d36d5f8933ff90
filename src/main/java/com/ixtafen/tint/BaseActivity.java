/*
 * Common activity base that hooks each screen into skinning, analytics, push and the ad agent
 * across the lifecycle. Subclasses set showAds, bannerEnabled and destroyAgentEnabled before
 * super.onCreate. Ad calls in resume, pause, stop and destroy run only when showAds is true. Skin
 * registration in onCreate is undone in onDestroy, and each setContentView overload reapplies the
 * skin to the new views. Interstitials are throttled through a static timestamp shared by all
 * instances.
 */
package com.ixtafen.tint;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixtafen.common.AdState;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.tint.prefs.AppPrefs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhy.changeskin.SkinManager;

import org.ixtafen.lib.AppAgent;
import org.ixtafen.lib.ads.works.AdBannerType;

public class BaseActivity extends AppCompatActivity {

    /**
     * The constructor sets the defaults: ads and banner off, agent destruction on.
     */
    protected boolean showAds, bannerEnabled, destroyAgentEnabled;

    /**
     * This field is static, so the 2000 ms interstitial gap holds across every activity, not per
     * screen.
     */
    private static long lastShowTime;

    public BaseActivity() {
        showAds = false;
        bannerEnabled = false;
        destroyAgentEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //皮肤 开始
        SkinManager.getInstance().register(this);
        
        if (showAds) {
        }
        MobclickAgent.openActivityDurationTrack(true);
        PushAgent.getInstance(this).onAppStart();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved
    }

    @Override
    public void setContentView(int layoutResID) {
        // The skin is applied after inflation because the views must exist first.
        super.setContentView(layoutResID);
        SkinManager.getInstance().apply(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
 
        if (showAds) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (showAds) {
            AppAgent.onResume(this);

            if (bannerEnabled && !AndroidUtils.isNoAdDevice(this) && !AppPrefs.isPremium(this)) {
                // On each qualifying resume, the banner at slot 0 is hidden, re-added at the
                // bottom centre and shown.
                AppAgent.hideBanner(this, 0);
                AppAgent.addBanner(this, AdBannerType.CENTER_BOTTOM, 0);
                AppAgent.showBanner(this, 0);
            }
        }

        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        if (AdState.showOnResume && !AppPrefs.isPremium(this)) {
        }
        // The flag is consumed here, so it affects only the first resume after onStop set it.
        AdState.showOnResume = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (showAds) {
            AppAgent.onPause(this);
        }

        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (showAds) {
            AppAgent.onStop();
            // Records whether another app covered this one, for the next onResume to read.
            AdState.showOnResume = AndroidUtils.isOtherAppOnTop(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (showAds) {
            if (destroyAgentEnabled) {
                AppAgent.onDestroy(this);
            }
        }
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    public void showInterstitial(String placement) {
        // For example, with lastShowTime at 10000 ms, a call at 11500 ms is skipped. A call at
        // 12100 ms shows the ad and moves the mark to 12100.
        if (showAds && !AppPrefs.isPremium(this) && System.currentTimeMillis() - lastShowTime > 2000
                && !AndroidUtils.isNoAdDevice(this)) {
            AppAgent.show(this, placement, 0);
            lastShowTime = System.currentTimeMillis();
        }
    }

    public void showPauseAd() {
        showInterstitial("pause");
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // Fall back to finishing the activity if the default back handling fails
            e.printStackTrace();
            finish();
        }
    }
}
