/*
 * Application start-up that sets up referral tracking, image loading, the debugging bridge,
 * analytics, push and skinning only in the process whose name equals the package name. Other
 * processes run just the parent onCreate. isMainProcess makes this choice by matching the current
 * pid against the running process list.
 */
package com.ixtafen.tint;

import android.app.ActivityManager;
import android.content.Context;

import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.prefs.AppPrefs;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.stetho.Stetho;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhy.changeskin.SkinManager;
import com.zhy.changeskin.utils.PrefUtils;

import io.branch.referral.Branch;

import org.ixtafen.lib.AppAgent;
import org.ixtafen.lib.AppApplication;

import java.util.List;

public class App extends AppApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        if (isMainProcess()) {
            Branch.getAutoInstance(this);

            // 判断皮肤配置版本
            if (AppPrefs.getVersionCode(this) < 1700) {
                // Skin preferences saved under a stored version code below 1700 are wiped before
                // SkinManager is initialised further down, so it starts without them.
                new PrefUtils(this).clear();
            }

            //初始化Fresco
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setDownsampleEnabled(true)
                    .build();
            // Downsampling lets Fresco decode large images at a reduced size.
            Fresco.initialize(this, config);

            Stetho.initializeWithDefaults(this);

            AppAgent.setResourcePackageName(App.class.getPackage().getName());

            // 友盟
            MobclickAgent.setCatchUncaughtExceptions(true);
            MobclickAgent.setDebugMode(true);
            PushAgent.getInstance(this).setDebugMode(false);
            // Push resources are looked up under this class's package name.
            PushAgent.getInstance(this).setResourcePackageName(getClass().getPackage().getName());

            //换肤初始化
            SkinManager.getInstance().init(this);

            Logger.enabled = false;
            AppAgent.setSmartBanner(true);
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // The first entry with this pid decides the result. If no running entry has this pid, the
        // process counts as not main and all setup is skipped.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                return mainProcessName.equals(info.processName);
            }
        }
        return false;
    }
}
