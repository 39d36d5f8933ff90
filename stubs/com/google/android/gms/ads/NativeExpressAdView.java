// Stand-in for Google Mobile Ads' native express view (com.google.android.gms.ads), which is not
// served.
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
