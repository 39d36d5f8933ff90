// Stand-in for the ad SDK's (com.ew.sdk) exit dialog listener, which is not served.
package com.ew.sdk;

public interface ExitListener {

    void onExit();

    void onNo();
}
