/*
 * Checks two things about Brush under Robolectric. First, every loaded brush starts with its
 * scaled size equal to its brush size, and scaling stops at one pixel without changing that base
 * size. Second, a stamp brush set on a PaintBoard leaves visible pixels on the layer bitmap after
 * a single touch down and up. The second test runs in native graphics mode, so drawing really
 * writes pixels for the loop to count.
 */
package com.ixtafen.paintboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    @Test
    public void scaledSizeChangesTheDrawnSizeOnlyDownToOnePixelAndKeepsTheBrushSize() {
        Context context = RuntimeEnvironment.getApplication();
        Brush[] brushes = Brush.loadAll(context);
        Set<String> names = new HashSet<>();
        for (Brush brush : brushes) {
            names.add(brush.name);
            // Before any scaling, the drawn size must equal the brush's own size, so the allowed
            // delta is zero.
            assertEquals(Brush.getBrushSize(brush), brush.getScaledSize(), 0);
        }
        // The loaded brushes must carry exactly five distinct names.
        assertEquals(5, names.size());

        Brush pen = brushes[0];
        float size = Brush.getBrushSize(pen);
        // setScaledSize reports whether the size changed: true for the new half size, false when
        // the same value is set again.
        assertTrue(pen.setScaledSize(size / 2));
        assertFalse(pen.setScaledSize(size / 2));
        assertEquals(size / 2, pen.getScaledSize(), 0);
        // 0.2 is below one pixel, so the scaled size is raised to 1, and the call still counts as
        // a change.
        assertTrue(pen.setScaledSize(0.2f));
        assertEquals(1f, pen.getScaledSize(), 0);
        // Scaling never touches the base size that getBrushSize returns.
        assertEquals(size, Brush.getBrushSize(pen), 0);
        assertTrue(Brush.createEraser(context).eraser);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStampBrushStampsATrailOverTheBackgroundWhereItTouches() {
        Context context = RuntimeEnvironment.getApplication();
        PaintBoard board = new PaintBoard(context, null);
        Bitmap layer = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        board.setBitmap(layer);
        Bitmap background = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.WHITE);
        board.setDrawingBackgroundBitmap(background);
        // The stamp settings are written straight into the first loaded brush before the board
        // receives it.
        Brush stamp = Brush.loadAll(context)[0];
        stamp.stampMode = true;
        stamp.stampCount = 1;
        stamp.trailLength = 4;
        board.setBrush(stamp);

        // A down and an up at the same centre point, 16 ms apart, make one touch with no movement,
        // and the layer must still get a stamp.
        board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 32, 32, 0));
        board.onTouchEvent(MotionEvent.obtain(0, 16, MotionEvent.ACTION_UP, 32, 32, 0));
        int painted = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Only the brush can raise this count, because a new ARGB_8888 layer is fully
                // transparent and the white background is a separate bitmap.
                painted += Color.alpha(layer.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(painted > 0);
    }
}
