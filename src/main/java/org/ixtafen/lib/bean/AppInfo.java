/*
 * Reads the package and weight from one JSON entry and never changes them afterwards. Identity
 * uses the package alone, so two entries for the same package with different weights compare equal
 * and hash alike.
 */
package org.ixtafen.lib.bean;

import org.json.JSONObject;

/**
 * A featured app read from one entry of the feature list, e.g.
 * {"pkg":"a.b","name":"B","img":"/cache/123","weight":3}. Equal when the package is, like
 * FeatureApp, so a set holds each app once.
 */
public class AppInfo {

    private final String pkg;
    private final int weight;

    /**
     * Missing keys give an empty package and weight 0.
     */
    public AppInfo(JSONObject jsonObject) {
        // optString gives an empty string and not null when the key is missing, so equals and
        // hashCode never see a null package.
        pkg = jsonObject.optString("pkg");
        weight = jsonObject.optInt("weight");
    }

    public String getAppIdentify() {
        return pkg;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Weight is ignored, so the first entry added to a set keeps its weight.
        return pkg.equals(((AppInfo) o).pkg);
    }

    @Override
    public int hashCode() {
        return pkg.hashCode();
    }
}
