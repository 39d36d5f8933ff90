/*
 * Connects a SaveExitDialog to its inflated views through ButterKnife. bind looks up the ad holder
 * and both buttons by id, and fails with the quoted field or method name when one is missing from
 * the layout. It routes clicks on both ok and no to the dialog's single onClick, and unbind
 * releases the holder reference.
 */
package com.ixtafen.tint;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SaveExitDialog$$ViewBinder<T extends com.ixtafen.tint.SaveExitDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_view_holder, "field 'adViewHolder'");
    target.adViewHolder = finder.castView(view, R.id.ad_view_holder, "field 'adViewHolder'");
    view = finder.findRequiredView(source, R.id.ok, "method 'onClick'");
    // DebouncingOnClickListener drops taps that arrive before the previous click has been handled,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.no, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is cleared; the click listeners set in bind stay on the buttons.
    target.adViewHolder = null;
  }
}
