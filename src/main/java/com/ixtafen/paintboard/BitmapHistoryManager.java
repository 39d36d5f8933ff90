/*
 * Implements undo and redo on top of HistoryManager. For each committed step it saves a copy of
 * the base over the changed area, and only then updates the base. Undo and redo both go through
 * move, which swaps the saved pixels with what the base holds and shifts the step to the other
 * stack. stepBytes tracks the memory of all saved copies. trim drops the oldest undo steps
 * whenever the base plus the copies exceed maxBytes.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Keeps each step as a copy of the area it changed, so undo and redo swap that area back. The
 * base and all steps stay within maxBytes: the oldest steps are dropped first.
 */
public class BitmapHistoryManager extends HistoryManager {

  private final ArrayList<Step> undoSteps = new ArrayList<Step>();

  private final ArrayList<Step> redoSteps = new ArrayList<Step>();

  /**
   * Sum of getByteCount over the pixels of every step on both stacks. Each add and each recycle
   * updates it, and move swaps in a copy of the same area, so the sum stays equal.
   */
  private long stepBytes;

  private static class Step {

    final Rect area;

    /** The area's pixels in the other state: before the change while undoable, after it once undone. */
    Bitmap pixels;

    Step(Rect area, Bitmap pixels) {
      this.area = area;
      this.pixels = pixels;
    }

  }

  @Override
  protected void saveStep(Rect area) {
    // A new change leaves the undone steps unreachable, so the redo stack is emptied first.
    clear(redoSteps);
    // Copied before the base is updated, so the step holds the area as it was before the change.
    // The Rect is copied because HistoryManager reuses the object it passes in.
    Step step = new Step(new Rect(area), copyOfBase(area));
    // The base takes the changed area, so it keeps matching the layer.
    baseCanvas.drawBitmap(bitmap, area, area, srcPaint);
    undoSteps.add(step);
    stepBytes += step.pixels.getByteCount();
    // Trimming can drop even the step just added, when the base and that step alone exceed the
    // budget.
    trim();
  }

  @Override
  public boolean isUndoEmpty() {
    return undoSteps.isEmpty();
  }

  @Override
  public boolean canRedo() {
    return !redoSteps.isEmpty();
  }

  @Override
  public Rect undo() {
    return move(undoSteps, redoSteps);
  }

  @Override
  public Rect redo() {
    return move(redoSteps, undoSteps);
  }

  @Override
  public void setMaxBytes(long maxBytes) {
    super.setMaxBytes(maxBytes);
    trim();
  }

  @Override
  public void reset(ResetType type) {
    clear(undoSteps);
    clear(redoSteps);
    super.reset(type);
  }

  @Override
  public void release() {
    clear(undoSteps);
    clear(redoSteps);
    super.release();
  }

  /** Swaps the last step of from with the layer and moves it to to. */
  private Rect move(ArrayList<Step> from, ArrayList<Step> to) {
    // Null tells the caller that nothing was changed.
    if (from.isEmpty()) return null;
    Step step = from.remove(from.size() - 1);
    Rect area = step.area;
    // The base matches the layer, so this copy is the area's present state; it becomes the step's
    // pixels for the reverse move.
    Bitmap current = copyOfBase(area);
    // Layer and base are both overwritten with SRC at the area's corner, so they stay equal and
    // transparent pixels replace what is there instead of blending over it.
    canvas.drawBitmap(step.pixels, area.left, area.top, srcPaint);
    baseCanvas.drawBitmap(step.pixels, area.left, area.top, srcPaint);
    // The old copy is no longer referenced, and recycling frees its pixel memory at once.
    step.pixels.recycle();
    step.pixels = current;
    to.add(step);
    // Returns a copy, so the caller cannot alter the step's own area.
    return new Rect(area);
  }

  private Bitmap copyOfBase(Rect area) {
    return Bitmap.createBitmap(base, area.left, area.top, area.width(), area.height());
  }

  private void trim() {
    // base is null after release and then counts as 0 bytes.
    long baseBytes = base == null ? 0 : base.getByteCount();
    // With a 4 MB base, 3 MB of steps and maxBytes of 6 MB, the oldest steps are removed until the
    // steps total 2 MB or less, or none are left.
    while (!undoSteps.isEmpty() && baseBytes + stepBytes > maxBytes) {
      Step step = undoSteps.remove(0);
      stepBytes -= step.pixels.getByteCount();
      step.pixels.recycle();
      // What the dropped step changed can no longer be undone.
      changed = true;
    }
  }

  /**
   * Each step's pixels are uncounted and recycled before the list is emptied, so stepBytes always
   * matches the copies that remain.
   */
  private void clear(ArrayList<Step> steps) {
    for (Step step : steps) {
      stepBytes -= step.pixels.getByteCount();
      step.pixels.recycle();
    }
    steps.clear();
  }

}
