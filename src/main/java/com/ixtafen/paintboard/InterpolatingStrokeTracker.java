/*
 * Collects the touch samples of one gesture into parallel arrays of board position, running length
 * and event time, then hands start, move and end callbacks to a subclass that samples the stroke
 * by distance with nextPoint. onTouchEvent must see ACTION_DOWN first: it clears the stored
 * stroke, and later moves are refused until it arrives. Each MOVE, UP or CANCEL appends the
 * batched historical samples and then the current one through addPoint, and that feeds nextPoint's
 * segment search. The segment cursor is shared between calls, so nextPoint works best when asked
 * for growing offsets.
 */
package com.ixtafen.paintboard;

import android.graphics.Matrix;
import android.view.MotionEvent;

import java.util.Arrays;

/**
 * Records the touch points of a stroke, mapped through the given matrix, as a polyline. nextPoint
 * then gives the point at any distance along it, so dabs can be spaced evenly however the touch
 * samples were spaced. The matrix is held by reference, so later changes to it apply.
 */
public abstract class InterpolatingStrokeTracker extends StrokeTracker {

  private final Matrix matrix;

  /**
   * Scratch pair that addPoint maps in place, so adding a sample allocates nothing.
   */
  private final float[] mapped = new float[2];

  /**
   * Set by ACTION_DOWN and cleared after UP or CANCEL; while false, move events are not taken.
   */
  private boolean tracking;

  /**
   * Number of valid entries in the four parallel arrays below; indices from count upward hold
   * stale data.
   */
  private int count;

  private float[] xs = new float[64];

  private float[] ys = new float[64];

  /** Length of the stroke from its start up to each point. */
  private float[] lengths = new float[64];

  /**
   * Event time of each point in milliseconds; nextPoint divides segment length by the gap to get
   * speed.
   */
  private long[] times = new long[64];

  /** The segment nextPoint found last; offsets only grow during a stroke. */
  private int segment;

  public InterpolatingStrokeTracker(Matrix matrix) {
    this.matrix = matrix;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // Reset before the first point is added, so a stroke never keeps points from the last one.
      tracking = true;
      count = 0;
      segment = 0;
      addPoint(event.getX(), event.getY(), event.getEventTime());
      // The first addPoint always stores its point because count is 0, so xs[0], ys[0] is the
      // mapped touch-down position.
      onStrokeStart(xs[0], ys[0]);
      return true;
    case MotionEvent.ACTION_MOVE:
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      if (!tracking) return false;
      // Batched samples come first and in order, so the polyline follows the finger between events
      // and not only its latest position.
      for (int i = 0, size = event.getHistorySize(); i < size; i++) {
        addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
      }
      addPoint(event.getX(), event.getY(), event.getEventTime());
      // The last stored point may come from an earlier event when every new sample had zero
      // length; pressure is the current event's.
      onStrokeMove(xs[count - 1], ys[count - 1], event.getPressure());
      // UP and CANCEL both end the stroke after their last points are added.
      if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
        tracking = false;
        onStrokeEnd();
      }
      return true;
    default:
      // Other actions, such as a second pointer, are claimed only while a stroke is being tracked.
      return tracking;
    }
  }

  /**
   * Puts into buf the x, y and speed (board pixels per millisecond) of the point at offset along
   * the stroke. Returns false, leaving buf as it is, when the stroke is not yet that long.
   */
  public boolean nextPoint(float offset, float[] buf) {
    // The total length is lengths[count - 1]; e.g. with lengths 0, 5, 12, offset 12 succeeds and
    // 12.5 returns false.
    if (count == 0 || offset > lengths[count - 1]) return false;
    // A single point has length 0, so only offsets up to 0 reach here, and the speed is 0.
    if (count == 1) {
      buf[0] = xs[0];
      buf[1] = ys[0];
      buf[2] = 0;
      return true;
    }
    while (segment > 0 && lengths[segment] > offset) segment--;
    while (segment < count - 2 && lengths[segment + 1] < offset) segment++;
    // The loops above leave lengths[i] <= offset <= lengths[i + 1], mostly by stepping forward
    // from the last call, so a whole stroke of growing offsets costs linear time.
    int i = segment;
    // Always above 0, because addPoint never stores a zero-length segment, so the division below
    // is defined.
    float length = lengths[i + 1] - lengths[i];
    // E.g. a segment from length 5 to 12 with offset 8 gives t = 3 / 7.
    float t = (offset - lengths[i]) / length;
    buf[0] = xs[i] + (xs[i + 1] - xs[i]) * t;
    buf[1] = ys[i] + (ys[i + 1] - ys[i]) * t;
    // A time gap of 0 is raised to 1 ms; e.g. 7 px over 14 ms gives 0.5 px/ms.
    buf[2] = length / Math.max(1, times[i + 1] - times[i]);
    return true;
  }

  private void addPoint(float x, float y, long time) {
    mapped[0] = x;
    mapped[1] = y;
    matrix.mapPoints(mapped);
    float length = 0;
    if (count > 0) {
      // Distance from the last stored point, measured in board coordinates after mapping.
      float d = (float)Math.hypot(mapped[0] - xs[count - 1], mapped[1] - ys[count - 1]);
      // A point that does not move the stroke adds no segment.
      if (d == 0) return;
      length = lengths[count - 1] + d;
    }
    // All four arrays double together, so they stay parallel and the same length.
    if (count == xs.length) {
      int size = count * 2;
      xs = Arrays.copyOf(xs, size);
      ys = Arrays.copyOf(ys, size);
      lengths = Arrays.copyOf(lengths, size);
      times = Arrays.copyOf(times, size);
    }
    xs[count] = mapped[0];
    ys[count] = mapped[1];
    lengths[count] = length;
    times[count] = time;
    count++;
  }

}
