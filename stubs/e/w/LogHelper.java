// Stand-in for the ad SDK's (package e.w) log helper, which is not served.
package e.w;

import android.util.Log;

public class LogHelper {

    public static void logException(Exception e) {
        Log.w("SDK", e);
    }
}
