/*
 * Opens the intent from AndroidUtils.getRateIntent, if some app can handle it, and then closes at
 * once.
 */
package com.ixtafen.tint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtafen.common.util.AndroidUtils;

public class UpdateActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = AndroidUtils.getRateIntent(this);
		// Without a handler, startActivity would throw ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
		finish();
	}
}
