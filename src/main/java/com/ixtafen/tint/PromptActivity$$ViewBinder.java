/*
 * Fills the prompt screen's eight view fields by required id lookup, which fails when a view is
 * missing, and nulls them all on unbind so the activity releases its views.
 */
package com.ixtafen.tint;

import android.view.View;

import butterknife.ButterKnife;

public class PromptActivity$$ViewBinder<T extends PromptActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Each typed field goes through castView, which checks the found view against the field's type
    // and names the field on failure.
    target.action = finder.castView(finder.findRequiredView(source, R.id.action, "field 'action'"), R.id.action, "field 'action'");
    target.text = finder.castView(finder.findRequiredView(source, R.id.text, "field 'text'"), R.id.text, "field 'text'");
    target.im = finder.castView(finder.findRequiredView(source, R.id.im, "field 'im'"), R.id.im, "field 'im'");
    target.name = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    // close, play and progress are plain View fields, so they are assigned without the cast used
    // for typed fields.
    target.close = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.play = finder.findRequiredView(source, R.id.play, "field 'play'");
    target.playLockPattern = finder.castView(finder.findRequiredView(source, R.id.playLockPattern, "field 'playLockPattern'"), R.id.playLockPattern, "field 'playLockPattern'");
    target.progress = finder.findRequiredView(source, R.id.progress, "field 'progress'");
  }

  @Override public void unbind(T target) {
    target.action = null;
    target.text = null;
    target.im = null;
    target.name = null;
    target.close = null;
    target.play = null;
    target.playLockPattern = null;
    target.progress = null;
  }
}
