/*
 * Handles the adapter's native ad load: on success it inserts an empty Work at position 5 and
 * notifies the adapter of that insert. Either outcome removes this listener from the ad view, so
 * it acts at most once.
 */
package com.ixtafen.tint;

import com.ixtafen.common.util.Logger;
import com.ixtafen.tint.dao.Work;
import com.google.android.gms.ads.AdListener;

class NativeAdListener extends AdListener {

	final WorkCollectionActivity.Adapter adapter;

	NativeAdListener(WorkCollectionActivity.Adapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onAdLoaded() {
		adapter.adView.setAdListener(null);
		adapter.adPosition = 5;
		Logger.info("native ad loaded position " + adapter.adPosition);
		// List.add at index 5 needs the list to hold at least five works already.
		adapter.works.add(adapter.adPosition, new Work());
		adapter.notifyItemInserted(adapter.adPosition);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		adapter.adView.setAdListener(null);
		Logger.error("native ad failedToLoad errorCode : " + errorCode);
	}
}
