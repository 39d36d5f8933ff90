// Stand-in for the ad SDK's (com.ew.sdk) description of one ad, which is not served.
package com.ew.sdk.data;

public class AdBase {

    /** "interstitial", "banner" or "native". */
    public final String type;
    public final String placement;

    public AdBase(String type, String placement) {
        this.type = type;
        this.placement = placement;
    }
}
