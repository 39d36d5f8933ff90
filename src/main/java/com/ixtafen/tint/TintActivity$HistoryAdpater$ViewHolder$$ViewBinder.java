/*
 * Binds the single im view of a color-history row to its holder's field, casting it to the field's
 * type, and clears it on unbind; the holder's constructor runs bind for each inflated row.
 */
package com.ixtafen.tint;

import android.view.View;

import butterknife.ButterKnife;

public class TintActivity$HistoryAdpater$ViewHolder$$ViewBinder<T extends TintActivity.HistoryAdpater.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im, "field 'im'");
    target.im = finder.castView(view, R.id.im, "field 'im'");
  }

  @Override public void unbind(T target) {
    target.im = null;
  }
}
