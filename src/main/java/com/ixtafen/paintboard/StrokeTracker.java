/*
 * Declares the stroke contract: onTouchEvent takes the raw events, and the three protected hooks
 * pass start, moves and end to a subclass.
 */
package com.ixtafen.paintboard;

import android.view.MotionEvent;

/**
 * Turns the touch events of a one-finger drag into a stroke: a start, moves and an end.
 */
public abstract class StrokeTracker {

  /** Takes the events of a gesture from ACTION_DOWN on; returns whether it tracks the gesture. */
  public abstract boolean onTouchEvent(MotionEvent event);

  /**
   * The stroke's first point.
   */
  protected abstract void onStrokeStart(float x, float y);

  /** The stroke has grown up to (x, y). */
  protected abstract void onStrokeMove(float x, float y, float pressure);

  /**
   * No further points follow for this stroke.
   */
  protected abstract void onStrokeEnd();

}
