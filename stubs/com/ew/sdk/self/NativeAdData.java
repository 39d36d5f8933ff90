// Stand-in for the ad SDK's (com.ew.sdk) native ad item, which is not served.
package com.ew.sdk.self;

import com.ew.sdk.data.SelfAdData;

public class NativeAdData {

    /** Read by reflection under this name (org.ixtafen.lib.FeatureApp). */
    private final SelfAdData a;

    public NativeAdData(SelfAdData data) {
        a = data;
    }

    public String getTitle() {
        return a.title;
    }

    /** The stand-in keeps one image per entry, served for every size. */
    public String getImageUrl(String size) {
        return a.img;
    }
}
