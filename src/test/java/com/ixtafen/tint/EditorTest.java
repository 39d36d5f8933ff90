package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static com.ixtafen.tint.Editors.CIRCLE;
import static com.ixtafen.tint.Editors.CIRCLE_LINE;
import static com.ixtafen.tint.Editors.PAPER;
import static com.ixtafen.tint.Editors.RECT;
import static com.ixtafen.tint.Editors.RECT_LINE;
import static com.ixtafen.tint.Editors.TRIANGLE;
import static com.ixtafen.tint.Editors.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.PaintBoard;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.DaoAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The editor's jobs, each from the category screen on, as a person does them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EditorTest {

    @Test
    public void aTapFillsItsRegionOnlyALineTapFillsTheRegionBesideAndASecondTapWhitensIt() throws Exception {
        ActivityController<WorkCollectionActivity> collection = Editors.christmasEve();
        TintActivity editor = Editors.open(collection, Editors.tapWork(collection.get(), 0)).get();
        TintView tint = Editors.tintView(editor);
        int colour = tint.getColor();
        assertEquals(Color.BLACK, Editors.onScreen(editor, CIRCLE_LINE));
        assertEquals(Color.WHITE, Editors.onScreen(editor, CIRCLE));

        Editors.tap(tint, CIRCLE);
        Bitmap layer = Editors.layer(editor);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                double fromCentre = Math.hypot(x - 70.5, y - 73.5);
                if (fromCentre < 40) {
                    assertEquals(x + "," + y, colour, layer.getPixel(x, y));
                } else if (fromCentre > 42) {
                    assertEquals(x + "," + y, 0, layer.getPixel(x, y));
                }
            }
        }
        assertEquals(colour, Editors.onScreen(editor, CIRCLE));
        assertEquals(Color.BLACK, Editors.onScreen(editor, CIRCLE_LINE));

        Editors.tap(tint, RECT_LINE);
        assertEquals(colour, at(layer, RECT));
        assertEquals(0, at(layer, RECT_LINE));
        assertEquals(0, at(layer, PAPER));

        Editors.tap(tint, CIRCLE);
        assertEquals(Color.WHITE, at(layer, CIRCLE));
        assertEquals(colour, at(layer, RECT));
        assertEquals(0, at(layer, TRIANGLE));
    }

    @Test
    public void undoRedoAndResetChangeTheLayerAndTheButtonsFollow() throws Exception {
        ActivityController<WorkCollectionActivity> collection = Editors.christmasEve();
        TintActivity editor = Editors.open(collection, Editors.tapWork(collection.get(), 0)).get();
        TintView tint = Editors.tintView(editor);
        View undo = editor.findViewById(R.id.backward), redo = editor.findViewById(R.id.forward),
                reset = editor.findViewById(R.id.reset);
        int c = tint.getColor();
        assertEquals("000", enabled(undo, redo, reset));
        Editors.tap(tint, CIRCLE);
        Editors.tap(tint, RECT);
        Bitmap layer = Editors.layer(editor);
        assertEquals("101", enabled(undo, redo, reset));

        undo.performClick();
        assertEquals(c, at(layer, CIRCLE));
        assertEquals(0, at(layer, RECT));
        assertEquals("111", enabled(undo, redo, reset));
        undo.performClick();
        assertEquals(0, at(layer, CIRCLE));
        assertEquals("011", enabled(undo, redo, reset));
        redo.performClick();
        assertEquals(c, at(layer, CIRCLE));
        assertEquals("111", enabled(undo, redo, reset));
        redo.performClick();
        assertEquals(c, at(layer, RECT));
        assertEquals("101", enabled(undo, redo, reset));

        reset.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(c, at(Editors.layer(editor), RECT));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, at(Editors.layer(editor), RECT));
        assertEquals(0, at(Editors.layer(editor), CIRCLE));
        assertEquals("000", enabled(undo, redo, reset));
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // A My Work painting (what the menu's "new" leaves: a copy in the MyWork category) still
        // counts as changed once reset: back asks to save.
        WorkDao works = DaoAccess.getWorkDao(editor);
        Work copy = new Work();
        copy.setCategory("MyWork");
        copy.setPatternPath("res/Christmas-Eve/Christmas-Eve-01.png");
        copy.setPatternFileName("Christmas-Eve-01.png");
        copy.setSnapshotPath("res-low/Christmas-Eve/Christmas-Eve-01.png");
        copy.setPaintPath("");
        copy.setHasModified(true);
        copy.setCreatedAt(new java.util.Date());
        copy.setUpdatedAt(new java.util.Date());
        works.insert(copy);
        works.getDatabase().close();
        TintActivity.startWorkEditor(collection.get(), copy.getId());
        TintActivity myWork = Editors.open(collection, shadowOf(collection.get()).getNextStartedActivity()).get();
        myWork.findViewById(R.id.reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        myWork.onBackPressed();
        assertFalse(myWork.isFinishing());
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void theEraserClearsAlongADragAndEachBrushDrawsOneThatUndoRemoves() throws Exception {
        ActivityController<WorkCollectionActivity> collection = Editors.christmasEve();
        TintActivity editor = Editors.open(collection, Editors.tapWork(collection.get(), 0)).get();
        TintView tint = Editors.tintView(editor);
        int c = tint.getColor();
        Editors.tap(tint, CIRCLE);
        editor.findViewById(R.id.eraser).performClick();
        Editors.drag(tint, new int[]{40, 73}, new int[]{60, 73}, new int[]{80, 73}, new int[]{100, 73});
        Bitmap layer = Editors.layer(editor);
        for (int x = 45; x <= 95; x += 5) {
            assertEquals(x + ",73", 0, layer.getPixel(x, 73));
        }
        assertEquals(c, layer.getPixel(70, 45));

        Brush[] brushes = Brush.loadAll(editor);
        int[] buttons = {R.id.brush1, R.id.brush2, R.id.brush3, R.id.brush4, R.id.brush5};
        PaintBoard board = (PaintBoard) editor.findViewById(R.id.paintBoard);
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(R.id.pen).performClick();
            editor.findViewById(buttons[i]).performClick();
            assertEquals(TintView.Mode.DRAW, tint.getMode());
            assertEquals(brushes[i].name, board.getBrush().name);
            Editors.drag(tint, new int[]{20, 140}, new int[]{50, 140}, new int[]{80, 140}, new int[]{110, 140});
            int painted = 0;
            for (int x = 40; x <= 90; x += 5) {
                int p = layer.getPixel(x, 140);
                painted += Color.alpha(p) > 0x20 && near(p, c) ? 1 : 0;
            }
            assertTrue(brushes[i].name, painted > 0);
            assertEquals(0, at(layer, TRIANGLE));
            editor.findViewById(R.id.backward).performClick();
            for (int x = 0; x < 256; x++) {
                assertEquals(brushes[i].name + " " + x, 0, layer.getPixel(x, 140));
            }
        }
    }

    /** The same colour within a small rounding or jitter, alpha aside. */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    private static String enabled(View... views) {
        StringBuilder s = new StringBuilder();
        for (View v : views) {
            s.append(v.isEnabled() ? 1 : 0);
        }
        return s.toString();
    }
}
