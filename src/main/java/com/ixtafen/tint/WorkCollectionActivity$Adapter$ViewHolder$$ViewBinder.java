/*
 * Binds the image, new-item badge and lock badge of one grid row into its ViewHolder.
 * findOptionalView leaves a field null when the row layout has no such id, because the same holder
 * class also wraps the banner holder row, which has none of these views.
 */
package com.ixtafen.tint;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

public class WorkCollectionActivity$Adapter$ViewHolder$$ViewBinder<T extends WorkCollectionActivity.Adapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findOptionalView(source, R.id.im, null);
		target.im = finder.castView(view, R.id.im, "field 'im'");
		view = finder.findOptionalView(source, R.id.newIndicator, null);
		target.newIndicator = view;
		view = finder.findOptionalView(source, R.id.videoLock, null);
		target.videoLock = view;
	}

	@Override public void unbind(T target) {
		target.im = null;
		target.newIndicator = null;
		target.videoLock = null;
	}
}
