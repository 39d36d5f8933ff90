/*
 * Binds SkinActivity's preview ImageView by id, failing with the named field when it is missing
 * from the layout, and clears the reference on unbind.
 */
package com.ixtafen.tint;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class SkinActivity$$ViewBinder<T extends com.ixtafen.tint.SkinActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
  }

  @Override
  public void unbind(T target) {
    target.preview = null;
  }
}
