/*
 * Binds the activity's required views (recycler, title, end padder, collapsing toolbar) by id into
 * its package-visible fields. Each findRequiredView call fails if the inflated layout lacks that
 * id, so the activity layout must contain all four. unbind nulls the same fields so the views are
 * no longer referenced.
 */
package com.ixtafen.tint;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class WorkCollectionActivity$$ViewBinder<T extends WorkCollectionActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
		target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
		view = finder.findRequiredView(source, R.id.title, "field 'title'");
		target.title = finder.castView(view, R.id.title, "field 'title'");
		view = finder.findRequiredView(source, R.id.end_padder, "field 'endPadder'");
		target.endPadder = view;
		view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
		target.collapsingToolbarLayout = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'");
	}

	@Override public void unbind(T target) {
		target.recyclerView = null;
		target.title = null;
		target.endPadder = null;
		target.collapsingToolbarLayout = null;
	}
}
