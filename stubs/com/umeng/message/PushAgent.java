// Stand-in for the Umeng push SDK's entry point (com.umeng.message), which is not served. It
// registers nothing and receives no pushes.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * Empty here, whereas Umeng's onAppStart reports the app's start to its push service for
     * statistics.
     */
    public void onAppStart() {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setResourcePackageName(String packageName) {
    }
}
