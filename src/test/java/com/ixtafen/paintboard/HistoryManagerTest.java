/*
 * Drives BitmapHistoryManager on a 10x10 layer that it shares with a canvas. init takes the
 * starting state, and paint() draws a 2x2 square, optionally recording it as one beginStep,
 * addDirtyArea, commitStep sequence. The first test shows the byte budget dropping the oldest
 * steps while undo and redo return the dirty rectangles; the second walks through the three reset
 * types. init must come before any painting so the history starts from the untouched layer.
 */
package com.ixtafen.paintboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryManagerTest {

    /**
     * At 4 bytes per pixel, 10x10 gives the 400 bytes the budget below counts for the base copy.
     */
    private final Bitmap layer = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(layer);
    private final BitmapHistoryManager history = new BitmapHistoryManager();

    /** Paints a 2x2 square at (x, y) in colour and, if asked, commits it as one step. */
    private void paint(int x, int y, int colour, boolean commit) {
        Paint paint = new Paint();
        paint.setColor(colour);
        canvas.drawRect(x, y, x + 2, y + 2, paint);
        if (commit) {
            history.beginStep();
            // The bounds run to x + 2 and y + 2, so undo and redo hand back Rect(x, y, x + 2, y +
            // 2).
            history.addDirtyArea(x, y, x + 2, y + 2);
            history.commitStep();
        }
    }

    @Test
    public void stepsBeyondTheMemoryBudgetAreDroppedOldestFirstAndCountAsChanges() {
        history.init(layer, canvas);
        // The base copy (400 bytes) and two 2x2 steps (16 bytes each) fit.
        history.setMaxBytes(400 + 2 * 16);
        paint(0, 0, Color.RED, true);
        paint(4, 0, Color.GREEN, true);
        // Two steps exactly fill the budget, so nothing has been dropped yet; the third step
        // pushes the red one out and turns hasChanges true.
        assertFalse(history.hasChanges());
        paint(8, 0, Color.BLUE, true);
        assertTrue(history.hasChanges());

        assertEquals(new Rect(8, 0, 10, 2), history.undo());
        assertEquals(new Rect(4, 0, 6, 2), history.undo());
        assertTrue(history.isUndoEmpty());
        // Only two steps were left, so a third undo returns null. Red stays on the layer because
        // its step was dropped rather than undone, while the green square's pixels go back to
        // transparent.
        assertNull(history.undo());
        assertEquals(Color.RED, layer.getPixel(0, 0));
        assertEquals(0, layer.getPixel(4, 0));
        assertTrue(history.canRedo());
        assertEquals(new Rect(4, 0, 6, 2), history.redo());
        assertEquals(Color.GREEN, layer.getPixel(4, 0));

        // A budget that holds no step drops the rest.
        history.setMaxBytes(400);
        assertTrue(history.isUndoEmpty());
    }

    @Test
    public void resetRestoresClearsOrRebasesAndDropsTheSteps() {
        history.init(layer, canvas);
        paint(0, 0, Color.RED, true);
        paint(4, 4, Color.GREEN, false);
        // RESTORE returns the layer to its last committed state: the committed red square stays,
        // the uncommitted green one is wiped, and all steps are dropped.
        history.reset(HistoryManager.ResetType.RESTORE);
        assertEquals(Color.RED, layer.getPixel(0, 0));
        assertEquals(0, layer.getPixel(4, 4));
        assertTrue(history.isUndoEmpty());
        assertFalse(history.hasChanges());

        paint(4, 4, Color.GREEN, false);
        // REBASE takes the current layer, uncommitted green included, as the new state, so the
        // RESTORE right after keeps it and reports no change.
        history.reset(HistoryManager.ResetType.REBASE);
        history.reset(HistoryManager.ResetType.RESTORE);
        assertEquals(Color.GREEN, layer.getPixel(4, 4));
        assertFalse(history.hasChanges());

        paint(8, 8, Color.BLUE, true);
        // CLEAR drops the steps but counts as a change, and a later RESTORE leaves neither red nor
        // blue, so it returns to an empty layer.
        history.reset(HistoryManager.ResetType.CLEAR);
        assertTrue(history.hasChanges());
        assertTrue(history.isUndoEmpty());
        history.reset(HistoryManager.ResetType.RESTORE);
        assertEquals(0, layer.getPixel(0, 0));
        assertEquals(0, layer.getPixel(8, 8));
    }
}
