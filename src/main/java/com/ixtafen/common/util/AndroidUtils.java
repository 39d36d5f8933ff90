/*
 * Static helpers for the Android platform: stream and bitmap file I/O, asset decoding, market,
 * rate and feedback intents, package and network queries, the category unlock key, the online
 * no-ad device list and a foreground check. The methods share no state; each works only from the
 * Context or arguments passed in. The I/O helpers close every stream they open themselves, also
 * when a copy, write or decode fails.
 */
package com.ixtafen.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class AndroidUtils {

    /**
     * True from API level 11 on, so callers can guard Honeycomb-only calls with it.
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Bytes the bitmap's pixels take: row bytes times height, e.g. 16 MB for 2048x2048 ARGB_8888.
     */
    public static long getBitmapByteSize(Bitmap bitmap) {
        // The cast comes before the multiply, so the product is taken in long and does not wrap as
        // an int product would past 2^31 - 1 bytes.
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * A null argument is ignored, and an IOException from close is swallowed, so this can run in a
     * finally block without replacing an exception already thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Creates or truncates file and copies all of in into it. The output stream is closed even
     * when the copy throws, but in stays open for the caller to close.
     */
    public static void copyStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Writes the bitmap as a PNG, replacing the file.
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Flushing before the close pushes out the buffered bytes while an IOException can
            // still reach the caller; closeQuietly would swallow it.
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Decodes an image from the assets, e.g. "res/animals/cat.png"; null when it cannot be read.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream itself returns null for data it cannot decode, so null covers both a
            // missing asset and an unreadable image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Like BitmapFactory.decodeFile, but running out of memory also gives null instead of an
     * error.
     */
    public static Bitmap decodeFileSafely(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // Catching OutOfMemoryError lets the caller treat a too-large image like a failed
            // decode. The message goes through Logger, so nothing is logged while Logger.enabled
            // is false.
            Logger.error("decode " + path + " out of memory");
            return null;
        }
    }

    /**
     * URI of an asset file as Fresco reads it, "asset:///" followed by the asset path.
     */
    public static Uri getAssetUri(String path) {
        return Uri.parse("asset:///" + path);
    }

    /**
     * Opens the market page of packageName.
     */
    public static Intent getMarketIntent(Context context, String packageName) {
        // Starting this intent needs an app that handles market: URIs; with none installed,
        // startActivity throws ActivityNotFoundException.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * Opens this app's own market page, where it can be rated.
     */
    public static Intent getRateIntent(Context context) {
        return getMarketIntent(context, context.getPackageName());
    }

    /**
     * A mail to write feedback, its subject naming the app and its version; the user picks the
     * recipient.
     */
    public static Intent getFeedbackIntent(Context context) {
        // With the label "Paint" and versionName "1.2" the subject becomes "Paint 1.2". Without
        // package info or a version name, the label alone is used.
        String subject = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        PackageInfo info = getPackageInfo(context);
        if (info != null && info.versionName != null) {
            subject += " " + info.versionName;
        }
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps and leaves the recipient
        // empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details. Only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This app's versionCode, or 0 if the package manager does not know it.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Shared by getFeedbackIntent and getVersionCode. It gives null when the package manager
     * cannot find this package, and both callers check for that.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Product id (and preference key) that unlocks one category: "unlock_category_" followed by the
     * folder name in the characters product ids allow, e.g. "Santa-Claus" gives
     * "unlock_category_santa_claus". All categories together are "unlock_category_all".
     */
    public static String getUnlockCategoryKey(String categoryName) {
        // Locale.US keeps the lowercasing independent of the device language; under a Turkish
        // locale "I" would become a dotless i. Only hyphens are replaced, so spaces or other
        // characters pass through unchanged.
        return "unlock_category_" + categoryName.toLowerCase(Locale.US).replace('-', '_');
    }

    /**
     * True when this device's model is listed in the online param "no_ad_devices", a
     * comma-separated list such as "Nexus 5, SM-G900F" (case ignored).
     */
    public static boolean isNoAdDevice(Context context) {
        // An unset or empty param excludes no device.
        String devices = OnlineConfigAgent.getInstance().getConfigParams(context, "no_ad_devices");
        if (TextUtils.isEmpty(devices)) {
            return false;
        }
        for (String model : devices.split(",")) {
            // Each entry is trimmed, so spaces after the commas do not matter. Build.MODEL must
            // equal a whole entry; a substring does not count.
            if (model.trim().equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's process is no longer in the foreground, i.e. another app covers it.
     * Moving between this app's own activities keeps it in the foreground.
     */
    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the list is null, the loop is skipped and false is returned.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // Any importance but IMPORTANCE_FOREGROUND gives true, so a process that is
                    // only visible also counts as covered.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // When this process is missing from the list, it is treated as still in front.
        return false;
    }
}
