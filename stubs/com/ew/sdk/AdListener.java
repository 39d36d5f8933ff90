// Stand-in for the ad SDK's (com.ew.sdk) ad event listener, which is not served.
package com.ew.sdk;

import com.ew.sdk.data.AdBase;

public interface AdListener {

    void onAdLoadSucceeded(AdBase ad);

    void onAdNoFound(AdBase ad);

    void onAdError(AdBase ad, String error, Exception e);

    void onAdClosed(AdBase ad);

    void onAdShow(AdBase ad);
}
