/*
 * Drives the colouring editor end to end under Robolectric, as a person would use it. Each test
 * reaches TintActivity from the Christmas-Eve category through the Editors helpers and touches the
 * TintView at line-art pixels mapped through its image matrix. It then checks the layer the
 * PaintBoard holds, the drawn window, the button states or the stored Work. Native graphics and a
 * fixed 360×720 dp screen keep fills, pixel reads and the screen-size-dependent history length
 * repeatable. Tests that leave the editor hand its result back to the category screen with
 * returnTo before opening it again, so the caller's lifecycle and its queue of started activities
 * stay in step.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static com.ixtafen.tint.Editors.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.ixtafen.common.widget.ColorGroup;
import com.ixtafen.common.widget.GradientColorStrip;
import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.PaintBoard;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.DaoAccess;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor's jobs, each from the category screen on, as a person does them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class EditorTest {

    /**
     * A fill must cover the circle's inside and stop at its outline, and a tap on a line must fill
     * the region beside it; tapping a filled region again turns it white.
     */
    @Test
    public void aTapFillsItsRegionOnlyALineTapFillsTheRegionBesideAndASecondTapWhitensIt() throws Exception {
        ActivityController<WorkCollectionActivity> collection = christmasEve();
        TintActivity editor = open(collection, tapWork(collection.get(), 0)).get();
        TintView tint = tintView(editor);
        int colour = tint.getColor();
        // Before any tap the window shows the plain line art: black on the circle's outline, white
        // inside it.
        assertEquals(Color.BLACK, onScreen(editor, CIRCLE_LINE));
        assertEquals(Color.WHITE, onScreen(editor, CIRCLE));

        tap(tint, CIRCLE);
        Bitmap layer = layer(editor);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // The centre is offset by half a pixel, as toView maps pixel centres. Pixels
                // closer than 40 must carry the pen colour and pixels beyond 42 must stay clear;
                // the 40–42 ring, where the antialiased outline lies, is not checked. For example
                // (110,73) is 39.5 away and must be filled, while (113,73) is 42.5 away and must
                // be clear.
                double fromCentre = Math.hypot(x - 70.5, y - 73.5);
                if (fromCentre < 40) {
                    assertEquals(x + "," + y, colour, layer.getPixel(x, y));
                } else if (fromCentre > 42) {
                    assertEquals(x + "," + y, 0, layer.getPixel(x, y));
                }
            }
        }
        // The window now shows the fill inside the circle while its outline still reads black.
        assertEquals(colour, onScreen(editor, CIRCLE));
        assertEquals(Color.BLACK, onScreen(editor, CIRCLE_LINE));

        // The tap lands on the rectangle's line, yet the rectangle's inside is filled; the line
        // pixel itself and the paper outside stay clear.
        tap(tint, RECT_LINE);
        assertEquals(colour, at(layer, RECT));
        assertEquals(0, at(layer, RECT_LINE));
        assertEquals(0, at(layer, PAPER));

        // The same circle tapped a second time becomes white, and the other regions keep what they
        // had.
        tap(tint, CIRCLE);
        assertEquals(Color.WHITE, at(layer, CIRCLE));
        assertEquals(colour, at(layer, RECT));
        assertEquals(0, at(layer, TRIANGLE));

        // A tap on a smoothed line steps over its half-clear edge to the clear paper beside it.
        Bitmap art = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // Solid black covers rows 100–103 across the width; rows 104–105 get black at alpha 0x60,
        // a partly clear edge below the band.
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        new Canvas(art).drawRect(0, 100, 256, 104, ink);
        ink.setColor(0x60000000);
        new Canvas(art).drawRect(0, 104, 256, 106, ink);
        // The editor's line art becomes this bitmap, with an empty 256×256 layer; the layer is
        // fetched again below rather than reusing the earlier bitmap.
        tint.loadBitmaps(art, Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888), true);
        // The tap falls on the solid band at row 101, and the paper above it at row 50 must take
        // the colour.
        tap(tint, new int[]{128, 101});
        assertEquals(colour, layer(editor).getPixel(128, 50));
    }

    @Test
    public void undoRedoAndResetChangeTheLayerAndTheButtonsFollow() throws Exception {
        ActivityController<WorkCollectionActivity> collection = christmasEve();
        TintActivity editor = open(collection, tapWork(collection.get(), 0)).get();
        TintView tint = tintView(editor);
        View undo = editor.findViewById(R.id.backward), redo = editor.findViewById(R.id.forward),
                reset = editor.findViewById(R.id.reset);
        int c = tint.getColor();
        // enabled gives one digit per view in the order undo, redo, reset, so "000" means all
        // three are disabled on a fresh editor and "101" means only redo is off.
        assertEquals("000", enabled(undo, redo, reset));
        tap(tint, CIRCLE);
        tap(tint, RECT);
        Bitmap layer = layer(editor);
        assertEquals("101", enabled(undo, redo, reset));

        // Each undo takes back one fill, newest first: RECT goes, then CIRCLE. Redo replays them
        // in their first order, and redo turns off again once the history is fully replayed.
        click(undo);
        assertEquals(c, at(layer, CIRCLE));
        assertEquals(0, at(layer, RECT));
        assertEquals("111", enabled(undo, redo, reset));
        click(undo);
        assertEquals(0, at(layer, CIRCLE));
        assertEquals("011", enabled(undo, redo, reset));
        click(redo);
        assertEquals(c, at(layer, CIRCLE));
        assertEquals("111", enabled(undo, redo, reset));
        click(redo);
        assertEquals(c, at(layer, RECT));
        assertEquals("101", enabled(undo, redo, reset));

        // Reset only opens a confirmation dialog; the layer keeps its fill until ok is clicked,
        // after which both fills are gone and all three buttons are off.
        click(reset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(c, at(layer(editor), RECT));
        click(dialog.findViewById(R.id.ok));
        assertFalse(dialog.isShowing());
        assertEquals(0, at(layer(editor), RECT));
        assertEquals(0, at(layer(editor), CIRCLE));
        assertEquals("000", enabled(undo, redo, reset));
        // A loaded work that has been reset with nothing left to save finishes at once on back.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // A My Work painting (what the menu's "new" leaves: a copy in the MyWork category) still
        // counts as changed once reset: back asks to save.
        WorkDao works = DaoAccess.getWorkDao(editor);
        Work copy = new Work(null, "res/Christmas-Eve/Christmas-Eve-01.png", "", "res-low/Christmas-Eve/Christmas-Eve-01.png",
                null, true, false, "MyWork", "Christmas-Eve-01.png", false, false, 0, new Date(), new Date());
        works.insert(copy);
        works.getDatabase().close();
        // startWorkEditor records its intent on the collection's shadow, and open takes it from
        // there.
        TintActivity.startWorkEditor(collection.get(), copy.getId());
        TintActivity myWork = open(collection, shadowOf(collection.get()).getNextStartedActivity()).get();
        tap(tintView(myWork), CIRCLE);
        click(myWork.findViewById(R.id.reset));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        myWork.onBackPressed();
        // The save prompt shows as the visible mask, and the editor stays open.
        assertFalse(myWork.isFinishing());
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void theEraserClearsAlongADragAndEachBrushDrawsOneThatUndoRemoves() throws Exception {
        ActivityController<WorkCollectionActivity> collection = christmasEve();
        TintActivity editor = open(collection, tapWork(collection.get(), 0)).get();
        TintView tint = tintView(editor);
        int c = tint.getColor();
        tap(tint, CIRCLE);
        click(editor.findViewById(R.id.eraser));
        // The drag runs along row 73 straight through the filled circle, from x 40 to x 100.
        drag(tint, new int[]{40, 73}, new int[]{60, 73}, new int[]{80, 73}, new int[]{100, 73});
        Bitmap layer = layer(editor);
        // Samples every 5 px between the drag's ends must all be clear.
        for (int x = 45; x <= 95; x += 5) {
            assertEquals(x + ",73", 0, layer.getPixel(x, 73));
        }
        // A point above the stroke keeps the fill, so only the dragged band was erased.
        assertEquals(c, layer.getPixel(70, 45));

        // The brushes are loaded in the same order as the five brush buttons, so buttons[i] must
        // select brushes[i] by name.
        Brush[] brushes = Brush.loadAll(editor);
        int[] buttons = {R.id.brush1, R.id.brush2, R.id.brush3, R.id.brush4, R.id.brush5};
        PaintBoard board = (PaintBoard) editor.findViewById(R.id.paintBoard);
        for (int i = 0; i < buttons.length; i++) {
            // Every round clicks the pen and then a brush; click asserts that the brush button is
            // shown and enabled at that moment.
            click(editor.findViewById(R.id.pen));
            click(editor.findViewById(buttons[i]));
            assertEquals(TintView.Mode.DRAW, tint.getMode());
            assertEquals(brushes[i].name, board.getBrush().name);
            // The stroke crosses the open paper on row 140, from x 20 to x 110.
            drag(tint, new int[]{20, 140}, new int[]{50, 140}, new int[]{80, 140}, new int[]{110, 140});
            int painted = 0;
            for (int x = 40; x <= 90; x += 5) {
                int p = layer.getPixel(x, 140);
                // A sample counts as painted when its alpha is above 0x20 and each of its channels
                // is within 15 of the pen colour. This allows for brush textures and soft edges;
                // one such sample among the 11 taken is enough.
                painted += Color.alpha(p) > 0x20 && near(p, c) ? 1 : 0;
            }
            assertTrue(brushes[i].name, painted > 0);
            // The triangle below stays clear, so the stroke did not flood-fill any region.
            assertEquals(0, at(layer, TRIANGLE));
            // One undo must clear every pixel of row 140, so the next brush starts on an empty
            // row.
            click(editor.findViewById(R.id.backward));
            for (int x = 0; x < 256; x++) {
                assertEquals(brushes[i].name + " " + x, 0, layer.getPixel(x, 140));
            }
        }
    }

    @Test
    public void aPenASwatchAGradientCellAndAHistoryColourEachColourTheNextFill() throws Exception {
        ActivityController<WorkCollectionActivity> collection = christmasEve();
        Intent intent = tapWork(collection.get(), 0);
        ActivityController<TintActivity> controller = open(collection, intent);
        TintActivity editor = controller.get();
        TintView tint = tintView(editor);
        Bitmap layer = layer(editor);
        PenSetLayout pens = (PenSetLayout) editor.findViewById(R.id.penset);
        // Index 3 is the fourth pen, which the pen4 button selects.
        int pen = pens.getPenColor(3);
        // The pen is touched through the window root in raw window coordinates rather than by
        // performClick.
        touchOnScreen(editor, editor.findViewById(R.id.pen4));
        tap(tint, CIRCLE);
        assertEquals(pen, at(layer, CIRCLE));

        // The palette page, then a swatch; the same swatch again also becomes the selected pen's.
        View palettePage = ((View) pens.getParent()).findViewById(R.id.colorButton);
        click(palettePage);
        ColorGroup palette = (ColorGroup) editor.findViewById(R.id.colorGroup);
        // The swatch's colour is read before it is clicked. A first click only sets the fill
        // colour; the second click of the same swatch also gives it to pen 3.
        int swatch = palette.getColorAt(5);
        swatch(palette, 5);
        tap(tint, RECT);
        assertEquals(swatch, at(layer, RECT));
        swatch(palette, 5);
        assertEquals(swatch, pens.getPenColor(3));

        // The shades of the gradient strip: a touch on a cell picks it once, when the strip is drawn;
        // the palette stays and the selected pen keeps its colour.
        click(palettePage);
        // Opens the gradient strip; a second of posted main-loop work is then run so the strip is
        // shown and laid out before it is touched.
        click(editor.findViewById(R.id.up));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        GradientColorStrip strip = (GradientColorStrip) editor.findViewById(R.id.gradientColorStrip);
        // The WorkBench is the pen set's grandparent. Its current item tells which page shows: 0
        // while the palette stays, and 1 once a colour goes back to the pens.
        WorkBench bench = (WorkBench) pens.getParent().getParent();
        TypedArray shades = editor.getResources().obtainTypedArray(R.array.gradient_color1);
        // The shades come from the gradient_color1 array, read at cells 2 and 6 of the strip's
        // nine.
        int shade = shades.getColor(2, 0), shade2 = shades.getColor(6, 0);
        shade(editor, strip, 2);
        // Extra frames give any pick posted during drawing a chance to run again; the page and pen
        // 3 must not change.
        for (int i = 0; i < 3; i++) {
            frame(editor);
        }
        assertEquals(0, bench.getCurrentItem());
        assertEquals(swatch, pens.getPenColor(3));
        tap(tint, TRIANGLE);
        assertEquals(shade, at(layer, TRIANGLE));
        // Another shade of that base colours the next fill; the same shade again goes to the
        // selected pen and back to the pens.
        shade(editor, strip, 6);
        tap(tint, TRIANGLE);
        assertEquals(shade2, at(layer, TRIANGLE));
        shade(editor, strip, 6);
        assertEquals(shade2, pens.getPenColor(3));
        assertEquals(1, bench.getCurrentItem());

        // The history holds each colour picked once; its first pen gives the pen's old colour.
        RecyclerView history = (RecyclerView) editor.findViewById(R.id.penSet);
        // The history lists each picked colour once, oldest first, from its RecyclerView penSet,
        // which is a different id from the penset layout.
        assertEquals(Arrays.asList(pen, swatch, shade, shade2), historyColours(history));
        // The first history entry holds the pen's colour from before any pick, and clicking it
        // makes that colour the next fill.
        click(history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im));
        tap(tint, PAPER);
        assertEquals(pen, at(layer, PAPER));

        // Up to its maximum (8 at 360 px): swatches 0..13 push out the oldest, 5 is not added twice.
        click(editor.findViewById(R.id.down));
        // Fourteen more picks go in, with 5 already present. The list keeps the newest eight, so
        // it ends as swatches 6 through 13 in pick order.
        for (int i = 0; i < 14; i++) {
            swatch(palette, i);
        }
        List<Integer> expected = new ArrayList<>();
        for (int i = 6; i < 14; i++) {
            expected.add(palette.getColorAt(i));
        }
        assertEquals(expected, historyColours(history));

        // The pens keep their colours in the next editor.
        editor.onBackPressed();
        click(editor.findViewById(R.id.no));
        returnTo(collection, controller, intent);
        PenSetLayout again = (PenSetLayout) open(collection, tapWork(collection.get(), 0)).get()
                .findViewById(R.id.penset);
        // The fourth pen's colour survives into a new editor, both in the PenSetLayout and on the
        // pen4 view itself.
        assertEquals(shade2, again.getPenColor(3));
        assertEquals(shade2, ((PenView) again.findViewById(R.id.pen4)).getColor());
    }

    @Test
    public void theTutorialStartsOnTheFirstEditorOnlyUnlessHintIsOffAndHelpStartsItAgain() throws Exception {
        ActivityController<WorkCollectionActivity> collection = christmasEve();
        Intent intent = tapWork(collection.get(), 0);
        long id = intent.getLongExtra("EXTRA_WORK_ID", -1);
        // An editor started with hints off starts nothing at all, not even the tutorial.
        TintActivity.startWorkEditorWithHint(collection.get(), id, false);
        Intent noHint = shadowOf(collection.get()).getNextStartedActivity();
        ActivityController<TintActivity> editor = open(collection, noHint);
        assertNull(shadowOf(editor.get()).getNextStartedActivity());
        editor.get().onBackPressed();
        returnTo(collection, editor, noHint);

        // The intent from the ordinary tap opens the first hinted editor, which starts
        // TutorialActivity for a result.
        editor = open(collection, intent);
        ShadowActivity.IntentForResult tutorial = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        editor.get().onBackPressed();
        returnTo(collection, editor, intent);

        // A later ordinary open starts nothing, because the tutorial was already shown once.
        intent = tapWork(collection.get(), 0);
        editor = open(collection, intent);
        assertNull(shadowOf(editor.get()).getNextStartedActivity());
        View help = editor.get().findViewById(R.id.help);
        click(help);
        tutorial = shadowOf(editor.get()).getNextStartedActivityForResult();
        // The tutorial is built from the recorded intent. With its checkbox ticked, close finishes
        // it, and its result code goes to the editor, which then hides help.
        TutorialActivity tips = Robolectric.buildActivity(TutorialActivity.class, tutorial.intent).setup().get();
        ((CheckBox) tips.findViewById(R.id.checkbox)).setChecked(true);
        click(tips.findViewById(R.id.close));
        assertTrue(tips.isFinishing());
        shadowOf(editor.get()).receiveResult(tutorial.intent, shadowOf(tips).getResultCode(), null);
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void doneSavesTheChangedWorkAndBackAsksToSaveOnlyWhenChanged() throws Exception {
        ActivityController<MainActivity> main = firstRun();
        ActivityController<WorkCollectionActivity> collection = category(main.get(), "Christmas-Eve");
        Intent intent = tapWork(collection.get(), 0);
        long id = intent.getLongExtra("EXTRA_WORK_ID", -1);
        ActivityController<TintActivity> editor = open(collection, intent);
        // With nothing changed, back shows no mask and the editor finishes.
        editor.get().onBackPressed();
        assertEquals(View.GONE, editor.get().findViewById(R.id.mask).getVisibility());
        returnTo(collection, editor, intent);

        // Back with a change asks; "no" leaves without saving.
        intent = tapWork(collection.get(), 0);
        editor = open(collection, intent);
        tap(tintView(editor.get()), CIRCLE);
        int c = tintView(editor.get()).getColor();
        editor.get().onBackPressed();
        assertFalse(editor.get().isFinishing());
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.mask).getVisibility());
        click(editor.get().findViewById(R.id.no));
        returnTo(collection, editor, intent);
        // After "no" the stored work is still not marked as modified.
        assertFalse(DaoAccess.findWork(collection.get(), id).isHasModified());

        // Done with a change writes the layer and the thumbnail and makes it My Work's cover.
        intent = tapWork(collection.get(), 0);
        editor = open(collection, intent);
        tap(tintView(editor.get()), CIRCLE);
        // The time before saving, so the stored update time can be checked within one second of
        // it.
        long before = System.currentTimeMillis();
        // Done saves the work on a worker thread; returnTo waits for the editor to finish.
        click(editor.get().findViewById(R.id.action));
        returnTo(collection, editor, intent);
        Work work = DaoAccess.findWork(collection.get(), id);
        assertTrue(work.isHasModified());
        assertTrue(work.isShow());
        assertTrue(work.getUpdatedAt().getTime() >= before - 1000);
        assertEquals(c, at(BitmapFactory.decodeFile(work.getPaintPath()), CIRCLE));
        Bitmap thumb = BitmapFactory.decodeFile(work.getSnapshotPath());
        // The thumbnail is 180 px wide, so line-art pixels are scaled by 180/256. CIRCLE (70,72)
        // becomes (49,50), and CIRCLE_LINE (70,30) becomes (49,21). One row is added to that,
        // giving (49,22), so the sample still lands on the black outline after scaling.
        assertEquals(180, thumb.getWidth());
        assertEquals(c, thumb.getPixel(CIRCLE[0] * 180 / 256, CIRCLE[1] * 180 / 256));
        assertEquals(Color.BLACK, thumb.getPixel(CIRCLE_LINE[0] * 180 / 256, CIRCLE_LINE[1] * 180 / 256 + 1));
        CategoryDao categories = DaoAccess.getCategoryDao(collection.get());
        assertEquals(work.getSnapshotPath(), DaoAccess.findMyWorkCategory(categories).getCoverPath());
        categories.getDatabase().close();
        // Pausing and resuming the main screen makes it list the My Work category, which the save
        // has made visible.
        main.pause().resume();
        assertTrue(Screens.listedNames(main.get()).contains(main.get().getString(R.string.my_work)));

        // Reopened through its menu, the work shows its painting; back with a change, then ok, saves.
        assertNull(tapWork(collection.get(), 0));
        MenuDialog menu = (MenuDialog) collection.get().getSupportFragmentManager().getFragments().get(0);
        click(menu.getView().findViewById(R.id.continue_));
        intent = shadowOf(collection.get()).getNextStartedActivity();
        editor = open(collection, intent);
        assertEquals(c, at(layer(editor.get()), CIRCLE));
        tap(tintView(editor.get()), RECT);
        editor.get().onBackPressed();
        // Ok in the save prompt saves the layer, and the saved layer holds both the new rectangle
        // fill and the circle saved earlier.
        click(editor.get().findViewById(R.id.ok));
        returnTo(collection, editor, intent);
        work = DaoAccess.findWork(collection.get(), id);
        Bitmap saved = BitmapFactory.decodeFile(work.getPaintPath());
        assertEquals(c, at(saved, RECT));
        assertEquals(c, at(saved, CIRCLE));

        // A thumbnail that cannot be written: nothing is recorded and the editor stays, unsaved.
        File thumbnail = new File(work.getSnapshotPath());
        // A directory now sits at the thumbnail's path, so writing the thumbnail must fail.
        assertTrue(thumbnail.delete() && thumbnail.mkdir());
        TintActivity.startWorkEditor(collection.get(), id);
        TintActivity failing = open(collection, shadowOf(collection.get()).getNextStartedActivity()).get();
        tap(tintView(failing), TRIANGLE);
        click(failing.findViewById(R.id.action));
        // Waits at most 400 rounds of 10 ms for the loading dialog to go while the failing save
        // runs.
        for (int i = 0; i < 400 && failing.getSupportFragmentManager().findFragmentByTag("LoadingDialog") != null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(failing.getString(R.string.operate_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(failing.isFinishing());
        // An update time equal to the one read earlier shows the failed save recorded nothing.
        assertEquals(work.getUpdatedAt(), DaoAccess.findWork(collection.get(), id).getUpdatedAt());
        failing.onBackPressed();
        // The change is still unsaved, so back asks again.
        assertEquals(View.VISIBLE, failing.findViewById(R.id.mask).getVisibility());
    }

    /** Touches the strip's cell; the next frame picks it. */
    private static void shade(TintActivity editor, GradientColorStrip strip, int cell) {
        // The strip's padded width is split into nine cells, and the touch goes to the middle of
        // the chosen one. For example, 900 px with no padding puts cell 2 at 100 × 2.5 = 250 px.
        float x = strip.getPaddingLeft() + (strip.getWidth() - strip.getPaddingLeft() - strip.getPaddingRight()) / 9f * (cell + .5f);
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        frame(editor);
    }

    /** A frame: the window is drawn, then the main loop runs what drawing posted. */
    private static void frame(TintActivity editor) {
        // The returned pixel is not used; drawing the window is what triggers the pick.
        onScreen(editor, CIRCLE);
        shadowOf(getMainLooper()).idle();
    }

    private static void swatch(ColorGroup palette, int position) {
        click(palette.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.colorButton));
    }

    private static List<Integer> historyColours(RecyclerView history) {
        // The adapter's pending layout runs before its view holders are looked up.
        shadowOf(getMainLooper()).idle();
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getItemCount(); i++) {
            colours.add(((PenView) history.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.im)).getColor());
        }
        return colours;
    }

    /** The same colour within a small rounding or jitter, alpha aside. */
    private static boolean near(int a, int b) {
        // Each of red, green and blue may differ by up to 15.
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    /**
     * One digit per view, in argument order: 1 if the view is enabled, 0 if not.
     */
    private static String enabled(View... views) {
        StringBuilder s = new StringBuilder();
        for (View v : views) {
            s.append(v.isEnabled() ? 1 : 0);
        }
        return s.toString();
    }
}
