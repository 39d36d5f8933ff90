// Stand-in for the ad SDK's (package e.w) shared main-thread handler, which is not served.
package e.w;

import android.os.Handler;
import android.os.Looper;

public class HandlerHolder {

    public static final Handler handler = new Handler(Looper.getMainLooper());
}
