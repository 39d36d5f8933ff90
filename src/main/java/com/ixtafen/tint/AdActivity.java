/*
 * Activity base that turns ads on unless the user is premium, deciding this before the base
 * lifecycle runs.
 */
package com.ixtafen.tint;

import android.os.Bundle;

import com.ixtafen.tint.prefs.AppPrefs;

public class AdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showAds = !AppPrefs.isPremium(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
