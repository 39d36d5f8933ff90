/*
 * Generated ButterKnife binder for the menu. bind finds six required views by id and sends each
 * one's clicks to the dialog's single onClick through a debouncing listener. It also stores three
 * of them (new_, delete, wallpaper) in fields so the dialog can change their visibility. unbind
 * clears only those three fields and leaves the click listeners on the views. If an id is missing,
 * findRequiredView throws, quoting the description that names the field and method.
 */
package com.ixtafen.tint;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MenuDialog$$ViewBinder<T extends MenuDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.new_, "field 'firstItem' and method 'onClick'");
    target.firstItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClick'");
    target.delete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.wallpaper, "field 'wallpaper' and method 'onClick'");
    target.wallpaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The continue, share and save items are wired for clicks only and get no field.
    view = finder.findRequiredView(source, R.id.continue_, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.share, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.firstItem = null;
    target.delete = null;
    target.wallpaper = null;
  }
}
