// Stand-in for the ad SDK's (com.ew.sdk) JavaScript bridge module type, which is not served.
package com.ew.sdk.utils.jsbridge;

public interface JsModule {

    String getModuleName();
}
