// Stand-in for the ad SDK's (package e.w) settings, which is not served.
package e.w;

public class SdkConfig {

    /** Coins given per coin a task names. */
    public static float coinRate = 1f;
}
