/*
 * Copies views from the editor layout into the activity's fields by id. bind looks up each view
 * and casts it wherever the field's type is narrower than View, and unbind sets the same 17 fields
 * back to null. Every lookup is required, so a layout that lacks any of these ids stops binding
 * with an error that names the field. TintActivity calls bind right after setContentView, before
 * it touches any of these fields.
 */
package com.ixtafen.tint;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.ixtafen.common.widget.RevealFrameLayout;
import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.PaintBoard;

public class TintActivity$$ViewBinder<T extends TintActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only names the field in the error raised when the view is missing or
    // the cast fails.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.action, "field 'action'");
    target.action = view;
    view = finder.findRequiredView(source, R.id.backward, "field 'backward'");
    target.backward = view;
    view = finder.findRequiredView(source, R.id.forward, "field 'forward'");
    target.forward = view;
    view = finder.findRequiredView(source, R.id.reset, "field 'reset'");
    target.reset = view;
    view = finder.findRequiredView(source, R.id.tintView, "field 'tintView'");
    target.tintView = finder.castView(view, R.id.tintView, "field 'tintView'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.paintBoard, "field 'paintBoard'");
    target.paintBoard = finder.castView(view, R.id.paintBoard, "field 'paintBoard'");
    view = finder.findRequiredView(source, R.id.brushContainer, "field 'brushContainer'");
    target.brushContainer = view;
    // The field name differs from the id here: the reveal view fills revealFrameLayout.
    view = finder.findRequiredView(source, R.id.reveal, "field 'revealFrameLayout'");
    target.revealFrameLayout = finder.castView(view, R.id.reveal, "field 'revealFrameLayout'");
    view = finder.findRequiredView(source, R.id.help, "field 'help'");
    target.help = view;
    // The progress id fills progressBar.
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.end_padder, "field 'endPadder'");
    target.endPadder = view;
    view = finder.findRequiredView(source, R.id.mask, "field 'mask'");
    target.mask = view;
    view = finder.findRequiredView(source, R.id.ad_view_holder, "field 'adViewHolder'");
    target.adViewHolder = view;
    // The ok id fills saveDialogButton, and initSaveDialog also looks up the same id to attach its
    // click listener.
    view = finder.findRequiredView(source, R.id.ok, "field 'saveDialogButton'");
    target.saveDialogButton = view;
  }

  /**
   * Drops every view reference, so the fields are null afterwards and must not be used until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.action = null;
    target.backward = null;
    target.forward = null;
    target.reset = null;
    target.tintView = null;
    target.indicator = null;
    target.radioGroup = null;
    target.paintBoard = null;
    target.brushContainer = null;
    target.revealFrameLayout = null;
    target.help = null;
    target.progressBar = null;
    target.endPadder = null;
    target.mask = null;
    target.adViewHolder = null;
    target.saveDialogButton = null;
  }
}
