/*
 * Checks FloodFill's border test and its fill. Native graphics mode makes the canvas calls write
 * real pixels, so the art's lines and the layer's colours can be read back. Fills paint a separate
 * layer bitmap and leave the line art untouched. Each fill reports its bounds through the listener
 * once, in call order.
 */
package com.ixtafen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillTest {

    @Test
    public void blackDarkAndOpaqueGreyAreBordersButWhiteClearFaintAndColouredAreNot() {
        for (int border : new int[]{Color.BLACK, 0xff808080, 0xc8f0f0f0, 0xff301010}) {
            // The colour's hex text is the failure message, so a failing case names itself.
            assertTrue(Integer.toHexString(border), FloodFill.isBorderColor(border));
        }
        for (int free : new int[]{Color.WHITE, Color.TRANSPARENT, 0x64000000, 0xff402020, 0xffe53935}) {
            assertFalse(Integer.toHexString(free), FloodFill.isBorderColor(free));
        }
    }

    /** Line art 20x10: a black column at x 10 and a black box (12..18, 2..8) in the right half. */
    @Test
    public void fillPaintsTheTappedRegionOnlyAndReportsItsBoundsWithinTheBitmap() {
        Bitmap art = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Canvas draw = new Canvas(art);
        android.graphics.Paint black = new android.graphics.Paint();
        // A one-pixel-wide column at x 10, full height, splits the art into left and right.
        draw.drawRect(10, 0, 11, 10, black);
        black.setStyle(android.graphics.Paint.Style.STROKE);
        black.setStrokeWidth(1);
        // Half-pixel coordinates put a 1 px stroke exactly on pixel columns 12 and 18 and rows 2
        // and 8, leaving the inside at x 13..17, y 3..7.
        draw.drawRect(12.5f, 2.5f, 18.5f, 8.5f, black);
        Bitmap layer = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        final List<Rect> filled = new ArrayList<>();
        FloodFill fill = new FloodFill(art, new FloodFill.OnFilledListener() {
            @Override
            public void onFilled(Rect rect) {
                // Copied, so each entry keeps the bounds as they were at that call.
                filled.add(new Rect(rect));
            }
        }, new Canvas(layer));

        // The seed lies inside the box.
        fill.fill(Color.RED, new int[]{15, 5});
        assertEquals(new Rect(12, 2, 18, 8), filled.get(0));
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                // Only the inside is red; the box's own border pixels and everything outside stay
                // 0.
                boolean inBox = x >= 13 && x <= 17 && y >= 3 && y <= 7;
                assertEquals(x + "," + y, inBox ? Color.RED : 0, layer.getPixel(x, y));
            }
        }

        fill.fill(Color.BLUE, new int[]{3, 3});
        // Seeded in the right half but outside the box.
        fill.fill(Color.GREEN, new int[]{19, 9});
        assertEquals(new Rect(0, 0, 10, 10), filled.get(1));
        // The right region's bounds start at the column's x, 10.
        assertEquals(new Rect(10, 0, 20, 10), filled.get(2));
        assertEquals(Color.BLUE, layer.getPixel(0, 9));
        assertEquals(Color.GREEN, layer.getPixel(11, 0));
        // Pixels of the border column stay unpainted.
        assertEquals(0, layer.getPixel(10, 5));
        // The green fill did not enter the box, so the red there remains.
        assertEquals(Color.RED, layer.getPixel(15, 5));
    }
}
