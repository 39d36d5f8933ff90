// Stand-in for the ad SDK's (package e.w) holder of the task reward listener, which is not served.
package e.w;

import com.ew.sdk.TaskActiveListener;

public class RewardListenerHolder {

    /** Set by SDKAgent.setTaskActivedListener. */
    public static TaskActiveListener listener;
}
