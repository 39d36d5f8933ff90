/*
 * Generated ButterKnife binder: bind finds the required prompt view in the inflated layout and
 * assigns it to the dialog's field, and unbind sets that field back to null.
 */
package com.ixtafen.tint;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoadingDialog$$ViewBinder<T extends LoadingDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.prompt = finder.castView(finder.findRequiredView(source, R.id.prompt, "field 'prompt'"), R.id.prompt, "field 'prompt'");
  }

  @Override public void unbind(T target) {
    target.prompt = null;
  }
}
