/*
 * Binds TermsActivity's terms TextView by id, failing with the named field when it is missing from
 * the layout, and clears the reference on unbind.
 */
package com.ixtafen.tint;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TermsActivity$$ViewBinder<T extends com.ixtafen.tint.TermsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.terms, "field 'terms'");
    target.terms = finder.castView(view, R.id.terms, "field 'terms'");
  }

  @Override
  public void unbind(T target) {
    target.terms = null;
  }
}
