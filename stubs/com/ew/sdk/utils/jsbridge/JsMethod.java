// Stand-in for the ad SDK's (com.ew.sdk) JavaScript bridge method, which is not served.
package com.ew.sdk.utils.jsbridge;

public class JsMethod {

    private final String callbackFunction;

    /** callbackFunction: the page's JavaScript object whose entries are called back by id. */
    public JsMethod(String callbackFunction) {
        this.callbackFunction = callbackFunction;
    }

    public String getCallbackFunction() {
        return callbackFunction;
    }
}
