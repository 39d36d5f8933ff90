/*
 * Binds ShareActivity's preview image and progress view by id and fails with the named field when
 * either is missing. progress is stored as a plain View without a cast, and unbind nulls both.
 */
package com.ixtafen.tint;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class ShareActivity$$ViewBinder<T extends com.ixtafen.tint.ShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im, "field 'im'");
    target.im = finder.castView(view, R.id.im, "field 'im'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
  }

  @Override
  public void unbind(T target) {
    target.im = null;
    target.progress = null;
  }
}
