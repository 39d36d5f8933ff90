// Stand-in for the ad SDK's (com.ew.sdk) task reward listener, which is not served.
package com.ew.sdk;

import android.content.Context;

public interface TaskActiveListener {

    void onReward(Context context, int amount);
}
