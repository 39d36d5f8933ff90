package com.ixtafen.paintboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    @Test
    public void scaledSizeChangesTheDrawnSizeOnlyDownToOnePixelAndKeepsTheBrushSize() {
        Context context = RuntimeEnvironment.getApplication();
        Brush[] brushes = Brush.loadAll(context);
        Set<String> names = new HashSet<>();
        for (Brush brush : brushes) {
            names.add(brush.name);
            assertEquals(Brush.getBrushSize(brush), brush.getScaledSize(), 0);
        }
        assertEquals(5, names.size());

        Brush pen = brushes[0];
        float size = Brush.getBrushSize(pen);
        assertTrue(pen.setScaledSize(size / 2));
        assertFalse(pen.setScaledSize(size / 2));
        assertEquals(size / 2, pen.getScaledSize(), 0);
        assertTrue(pen.setScaledSize(0.2f));
        assertEquals(1f, pen.getScaledSize(), 0);
        assertEquals(size, Brush.getBrushSize(pen), 0);
        assertTrue(Brush.createEraser(context).eraser);
    }
}
