// Stand-in for the ad SDK's (com.ew.sdk) own (house) ad entry, which is not served.
package com.ew.sdk.data;

public class SelfAdData {

    public String pkgname;
    public int weight;
    public String title;
    public String img;
}
