// Stand-in for the Umeng online config SDK (com.umeng.onlineconfig), which is not served. It
// fetches nothing; it answers from the cached params the app stores itself
// (org.ixtafen.lib.AppAgent.updateOnlineConfig).
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /** The cached value of key, or "" when none is cached. */
    public String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("onlineconfig_agent_online_setting_" + context.getPackageName(),
                Context.MODE_PRIVATE).getString(key, "");
    }
}
