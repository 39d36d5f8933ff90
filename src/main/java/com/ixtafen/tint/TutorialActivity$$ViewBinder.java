/*
 * Binds TutorialActivity's pager, title text, check box and page indicator by id, failing with the
 * named field when any is missing. unbind nulls all four so the activity stops holding the views.
 */
package com.ixtafen.tint;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

public class TutorialActivity$$ViewBinder<T extends com.ixtafen.tint.TutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.pageIndicator, "field 'pageIndicator'");
    // castView checks the found view against CirclePageIndicator and fails with the field name if
    // the layout uses another type.
    target.pageIndicator = finder.castView(view, R.id.pageIndicator, "field 'pageIndicator'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.text = null;
    target.checkBox = null;
    target.pageIndicator = null;
  }
}
