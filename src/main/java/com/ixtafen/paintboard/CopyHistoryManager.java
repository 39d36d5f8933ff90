/*
 * Fulfils the HistoryManager contract with no steps. saveStep only sets changed, undo and redo
 * return null, and the queries report nothing to undo or redo.
 */
package com.ixtafen.paintboard;

import android.graphics.Rect;

/**
 * History without steps: it keeps only the copy of the layer taken at the last reset, which
 * RESTORE writes back. Every saved change counts as a change that cannot be undone.
 */
public class CopyHistoryManager extends HistoryManager {

  @Override
  protected void saveStep(Rect area) {
    changed = true;
  }

  @Override
  public boolean isUndoEmpty() {
    return true;
  }

  @Override
  public boolean canRedo() {
    return false;
  }

  @Override
  public Rect undo() {
    return null;
  }

  @Override
  public Rect redo() {
    return null;
  }

}
