/*
 * Converts SDK self native ads into a list of apps that are not installed on the device, each with
 * name, image URL and weight, sorted heaviest first. toString emits one JSON object per app, so
 * the list's toString is JSON array text that MoreInformation parses. Equality and hashing use
 * only the package name.
 */
package org.ixtafen.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ew.sdk.data.SelfAdData;
import com.ew.sdk.self.NativeAdData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureApp implements Comparable<FeatureApp> {

    public String img;
    public String pkg;
    public String name;
    public int weight;

    public static List<FeatureApp> fromFineBoost(Context context, List<NativeAdData> datas) {
        try {
            List<FeatureApp> featureApps = new ArrayList<>();
            // the SDK keeps its SelfAdData in a private field named "a"
            Field f = NativeAdData.class.getDeclaredField("a");
            f.setAccessible(true);

            for (int i = 0; i < datas.size(); i++) {
                FeatureApp featureApp = new FeatureApp();
                NativeAdData data = datas.get(i);
                SelfAdData selfAdData = (SelfAdData) f.get(data);
                featureApp.pkg = selfAdData.pkgname;
                // Installed packages are skipped, as are entries with negative weight.
                if (!queryInstalled(context, featureApp.pkg)) {
                    if (selfAdData.weight >= 0) {
                        featureApp.name = data.getTitle();
                        featureApp.img = data.getImageUrl("s");
                        // Zero is raised to 1, so no kept entry has weight below 1, e.g. 0 becomes
                        // 1 while 5 stays 5.
                        featureApp.weight = Math.max(1, selfAdData.weight);
                        featureApps.add(featureApp);
                    }
                }
            }
            Collections.sort(featureApps);
            return featureApps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Collections.EMPTY_LIST is an immutable raw list, so callers cannot add to the failure
        // result.
        return Collections.EMPTY_LIST;
    }

    @Override
    public int compareTo(FeatureApp o) {
        // Subtracting this weight from the other's sorts in descending order: weights 3 and 7 sort
        // as 7 then 3.
        return o.weight - this.weight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeatureApp that = (FeatureApp) o;

        // pkg must be non-null here or equals throws NullPointerException.
        return pkg.equals(that.pkg);

    }

    @Override
    public int hashCode() {
        return pkg.hashCode();
    }

    static boolean queryInstalled(Context context, String pkg) {
        try {
            // A package the PackageManager does not know throws NameNotFoundException, which is
            // caught and reported as not installed.
            if (context.getPackageManager().getPackageInfo(pkg, 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        // MoreInformation reads the "img" key written here.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("pkg", pkg);
            jsonObject.put("name", name);
            jsonObject.put("img", img);
            jsonObject.put("weight", weight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
