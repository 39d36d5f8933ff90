// Stand-in for the ad SDK's (com.ew.sdk) Application base class, which is not served.
package com.ew.sdk;

import android.app.Application;

/**
 * Gives the SDK its application context, where it finds its stand-in answer file.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKAgent.context = this;
    }
}
