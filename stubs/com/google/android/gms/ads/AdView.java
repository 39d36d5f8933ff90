// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads), which is not served.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
