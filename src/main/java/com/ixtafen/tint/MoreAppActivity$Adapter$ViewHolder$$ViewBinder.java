/*
 * Fills the four view fields of an item holder from its item view by id, each lookup required and
 * cast to the field's type, and nulls them all on unbind so the holder drops its views.
 */
package com.ixtafen.tint;

import android.view.View;

import butterknife.ButterKnife;

public class MoreAppActivity$Adapter$ViewHolder$$ViewBinder<T extends MoreAppActivity.Adapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.icon = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
    target.name = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.action = finder.castView(finder.findRequiredView(source, R.id.action, "field 'action'"), R.id.action, "field 'action'");
    // The id is description while the field keeps the spelling descrpiton.
    target.descrpiton = finder.castView(finder.findRequiredView(source, R.id.description, "field 'descrpiton'"), R.id.description, "field 'descrpiton'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.name = null;
    target.action = null;
    target.descrpiton = null;
  }
}
