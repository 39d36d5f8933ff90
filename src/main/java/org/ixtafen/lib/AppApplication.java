/*
 * Application subclass that, only in the app's main process, configures SDKAgent, loads online
 * params and then polls every 500 ms on the main thread until fetchMore finds native ad data.
 */
package org.ixtafen.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.ew.sdk.BaseApplication;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.TaskActiveListener;

public class AppApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        if (isMainProcess()) {
            SDKAgent.setHomeShowInterstitial(false);
            SDKAgent.setTransparentNavBar(true);
            SDKAgent.setVersionCheckEnable(false);
            SDKAgent.setTaskActivedListener(new TaskActiveListener() {
                @Override
                public void onReward(Context context, int amount) {
                }
            });

            // Runs before the polling starts, so show is set from ad_enable before fetchMore
            // stores flags ANDed with it.
            AppAgent.fetchOnlineParams(this);

            // retry every 500 ms until native ad data is available
            final Handler handler = new Handler();
            // The Handler is bound to the main looper here, and reposting the same runnable keeps
            // one poll in flight, with no limit on the number of retries.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppAgent.fetchMore(AppApplication.this)) {
                        handler.postDelayed(this, 500);
                    }
                }
            }, 500);
        }
    }

    /**
     * Finds this process by pid and compares its name with the package name, which Android uses as
     * the main process name; returns false if the pid is not listed.
     */
    private boolean isMainProcess() {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return getPackageName().equals(info.processName);
            }
        }
        return false;
    }
}
