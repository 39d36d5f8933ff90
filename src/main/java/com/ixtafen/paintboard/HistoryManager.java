/*
 * Base class for layer history. Subclasses decide how steps are kept. This class owns the base
 * copy, collects each step's dirty rectangle, clips it to the layer and hands the result to
 * saveStep. The calls go in this order: init once, then for each change beginStep, addDirtyArea,
 * drawing into the layer, and commitStep. reset and release may come between changes. changed
 * records changes that no undo step can reverse, and hasChanges reports it.
 */
package com.ixtafen.paintboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Records the changes made to a layer bitmap. A change is recorded as a step: beginStep, then the
 * dirty areas, then commitStep once the layer has been changed. The manager keeps a copy of the
 * layer, its base, to know what an area held before the change.
 */
public abstract class HistoryManager {

  public enum ResetType {
    /** Drops the steps and writes the base back into the layer. */
    RESTORE,
    /** Drops the steps and clears both the layer and the base; the cleared picture is a change. */
    CLEAR,
    /** Drops the steps and takes the layer as it is now as the new base. */
    REBASE
  }

  public interface SaveListener {

    /** Called after a step that changed an area of the layer has been saved. */
    void onStepSaved();

  }

  protected Bitmap bitmap;

  protected Canvas canvas;

  /**
   * Copy of the layer that saveStep reads the before-state from. This class creates and recycles
   * it.
   */
  protected Bitmap base;

  protected Canvas baseCanvas;

  /**
   * SRC mode makes a drawn bitmap replace the destination pixels, alpha included, instead of
   * blending over them.
   */
  protected final Paint srcPaint = new Paint();

  /** Changes that no undo step can take back, such as dropped steps or a cleared layer. */
  protected boolean changed;

  /**
   * Memory budget that subclasses may enforce; by default there is no limit.
   */
  protected long maxBytes = Long.MAX_VALUE;

  /**
   * Union of the areas added in the current step, in float layer coordinates.
   */
  private final RectF dirty = new RectF();

  /**
   * Reused on every commit and passed to saveStep, so a subclass that keeps the area must copy it.
   */
  private final Rect area = new Rect();

  /**
   * Starts true, so isStepEmpty reports true before any commit.
   */
  private boolean stepEmpty = true;

  private SaveListener saveListener;

  public HistoryManager() {
    srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
  }

  /** Binds the layer and the canvas that draws into it; the layer's content becomes the base. */
  public void init(Bitmap bitmap, Canvas canvas) {
    // Recycles any previous base before the new copy is made.
    release();
    this.bitmap = bitmap;
    this.canvas = canvas;
    // Copied as mutable ARGB_8888 whatever the layer's config, so baseCanvas can draw into it.
    base = bitmap.copy(Bitmap.Config.ARGB_8888, true);
    baseCanvas = new Canvas(base);
    changed = false;
  }

  public void reset(ResetType type) {
    // Any step that has been begun but not committed is discarded.
    dirty.setEmpty();
    switch (type) {
    case RESTORE:
      canvas.drawBitmap(base, 0, 0, srcPaint);
      changed = false;
      break;
    case CLEAR:
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
      // Both are cleared, so later steps save transparent pixels as their before-state.
      baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
      changed = true;
      break;
    case REBASE:
      // SRC copies the layer exactly, so afterwards the base equals the layer.
      baseCanvas.drawBitmap(bitmap, 0, 0, srcPaint);
      changed = false;
      break;
    }
  }

  public void beginStep() {
    // Starts a step's rectangle afresh, so areas from an earlier uncommitted step are not carried
    // into it.
    dirty.setEmpty();
  }

  public void addDirtyArea(float left, float top, float right, float bottom) {
    // Union grows the rectangle to cover the new one; while it is empty, it takes the new one as
    // it is.
    dirty.union(left, top, right, bottom);
  }

  /** Saves the dirty areas added since beginStep; the layer must already hold the change. */
  public void commitStep() {
    // roundOut floors left and top and ceils right and bottom, so partly covered pixels are
    // included: (1.5, 2.2, 10.1, 20.9) becomes (1, 2, 11, 21).
    dirty.roundOut(area);
    // Cleared at once, so a second commit without new areas saves nothing.
    dirty.setEmpty();
    // Clipped to the layer. For an area that is empty or wholly outside, intersect returns false
    // and the step counts as empty.
    stepEmpty = !area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    if (!stepEmpty) {
      saveStep(area);
      // The listener fires only after saveStep has recorded the step.
      if (saveListener != null) saveListener.onStepSaved();
    }
  }

  /** Whether the last committed step changed nothing. */
  public boolean isStepEmpty() {
    return stepEmpty;
  }

  public boolean hasChanges() {
    return changed;
  }

  public void setMaxBytes(long maxBytes) {
    this.maxBytes = maxBytes;
  }

  public void setOnSaveListener(SaveListener saveListener) {
    this.saveListener = saveListener;
  }

  /**
   * Can be called more than once, since base is recycled only while it is non-null. The layer and
   * its canvas are only dropped, never recycled here.
   */
  public void release() {
    baseCanvas = null;
    if (base != null) {
      base.recycle();
      base = null;
    }
    bitmap = null;
    canvas = null;
  }

  /** Records the change of area: the layer holds it, the base still holds what was there. */
  protected abstract void saveStep(Rect area);

  public abstract boolean isUndoEmpty();

  public abstract boolean canRedo();

  /** Returns the area that was changed back, or null if nothing was. */
  public abstract Rect undo();

  public abstract Rect redo();

}
