/*
 * Binds the activity's RecyclerView field by required id lookup and cast, failing when the view is
 * missing, and clears the reference on unbind.
 */
package com.ixtafen.tint;

import android.view.View;

import butterknife.ButterKnife;

public class MoreAppActivity$$ViewBinder<T extends MoreAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
