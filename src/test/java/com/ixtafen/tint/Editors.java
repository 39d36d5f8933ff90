/*
 * Helpers that reach the editor the way a person does and act on it. They run the first start,
 * open a category, tap works, start TintActivity and wait for its bitmaps, return its result to
 * the caller, and touch the TintView. Pixel coordinates always go through toView, which maps a
 * pixel's centre through the view's image matrix. Taps, drags and screen reads therefore land on
 * the same line-art spot at any view scale. The main looper is idled after each action so posted
 * work has run before the test looks. Waits on worker threads poll at most 400 times, 10 ms apart.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.PaintBoard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** How a person reaches the editor and works on it. */
class Editors {

    /**
     * Pixels of Christmas-Eve-01 (256 px line art): inside the circle, the rectangle and the
     * triangle, on the paper around them, and on the circle's and the rectangle's lines.
     */
    static final int[] CIRCLE = {70, 72}, RECT = {190, 92}, TRIANGLE = {128, 200}, PAPER = {128, 140},
            CIRCLE_LINE = {70, 30}, RECT_LINE = {190, 55};

    /** The main screen after the first run has built the database. */
    static ActivityController<MainActivity> firstRun() throws InterruptedException {
        // awaitStarted gives the intent that the welcome screen starts once the first run's work
        // is done; the main screen is built from it.
        Intent next = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** A category's works, as WorkCollectionActivity.start opens them from the main screen. */
    static ActivityController<WorkCollectionActivity> category(Activity main, String name) {
        // start records its intent on the main activity's shadow; the category screen is built
        // from that intent.
        WorkCollectionActivity.start(main, name);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WorkCollectionActivity.class, intent).setup();
    }

    static ActivityController<WorkCollectionActivity> christmasEve() throws InterruptedException {
        return category(firstRun().get(), "Christmas-Eve");
    }

    /**
     * Taps the image of the work at position, more than 300 ms after the last tap as a person's
     * taps are (the screen drops quicker ones); returns the activity that starts (null if none).
     */
    static Intent tapWork(WorkCollectionActivity collection, int position) throws InterruptedException {
        // The sleep keeps consecutive taps more than 300 ms apart.
        Thread.sleep(300);
        // Empties the queue of earlier started activities, so the one returned below belongs to
        // this tap.
        while (shadowOf(collection).getNextStartedActivity() != null) {
            // earlier starts, such as the tutorial's, are not this tap's
        }
        // Lets the list lay out its items so the view holder at that position exists.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) collection.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.im).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(collection).getNextStartedActivity();
    }

    /** Starts the editor over its caller, with window focus as on a device; waits for its bitmaps. */
    static ActivityController<TintActivity> open(ActivityController<?> caller, Intent intent)
            throws InterruptedException {
        assertEquals(TintActivity.class.getName(), intent.getComponent().getClassName());
        // The caller is paused and stopped as if the editor had covered it, which returnTo's
        // restart expects.
        caller.pause().stop();
        ActivityController<TintActivity> editor = Robolectric.buildActivity(TintActivity.class, intent)
                .setup().windowFocusChanged(true);
        View progress = editor.get().findViewById(R.id.progress);
        // Polls for at most 4 s until the progress view is gone, which marks the bitmaps as
        // loaded.
        for (int i = 0; i < 400 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        return editor;
    }

    /** Waits for the editor to finish (a save ends on a worker thread); the caller gets its result. */
    static void returnTo(ActivityController<?> caller, ActivityController<TintActivity> editor, Intent intent)
            throws InterruptedException {
        // Polls for at most 4 s until the editor is finishing.
        for (int i = 0; i < 400 && !editor.get().isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(editor.get().isFinishing());
        // No loading dialog may still be showing when the editor ends.
        assertNull(editor.get().getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
        // The shadow is taken before destroy, so the result code and the result intent can still
        // be read from it.
        ShadowActivity finished = shadowOf(editor.get());
        editor.pause().stop().destroy();
        // The caller gets the editor's result as if it had started the editor for a result, then
        // restarts and resumes.
        shadowOf(caller.get()).receiveResult(intent, finished.getResultCode(), finished.getResultIntent());
        caller.restart().start().resume();
        shadowOf(getMainLooper()).idle();
    }

    /** A click as a person gives it: only on a button that shows and is enabled. */
    static void click(View view) {
        // Fails the test instead of clicking a view a person could not reach.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static TintView tintView(Activity editor) {
        return (TintView) editor.findViewById(R.id.tintView);
    }

    /** The painted layer the PaintBoard holds. */
    static Bitmap layer(Activity editor) {
        return ((PaintBoard) editor.findViewById(R.id.paintBoard)).getForegroundBitmap();
    }

    static int at(Bitmap bitmap, int[] pixel) {
        return bitmap.getPixel(pixel[0], pixel[1]);
    }

    /** Draws the window and returns what it shows at a line-art pixel. */
    static int onScreen(Activity editor, int[] pixel) {
        // Draws the whole decor view into a window-sized bitmap and reads the pixel at the
        // TintView's position in the window plus the mapped point.
        View root = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        float[] p = toView(tintView(editor), pixel);
        int[] origin = new int[2];
        tintView(editor).getLocationInWindow(origin);
        return screen.getPixel(origin[0] + (int) p[0], origin[1] + (int) p[1]);
    }

    private static float[] toView(TintView view, int[] pixel) {
        // Adds half a pixel to aim at the pixel's centre, not its top-left corner.
        float[] p = {pixel[0] + 0.5f, pixel[1] + 0.5f};
        view.getImageMatrix().mapPoints(p);
        return p;
    }

    static void tap(TintView view, int[] pixel) {
        // A tap is a drag whose down and up are both at the same pixel.
        drag(view, pixel, pixel);
    }

    /** A one-finger touch through the given line-art pixels: down at the first, up at the last. */
    static void drag(TintView view, int[]... pixels) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pixels.length; i++) {
            float[] p = toView(view, pixels[i]);
            // The first pixel gives DOWN, the last gives UP, and any between give MOVE. A single
            // pixel therefore sends only DOWN, so a full gesture needs at least two.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pixels.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time t and follow each other at 16 ms steps.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, p[0], p[1], 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    /** A tap at a view's centre as the screen delivers it: through the window, in raw coordinates. */
    static void touchOnScreen(Activity activity, View target) {
        Rect r = new Rect();
        // The centre of the target's visible rectangle in window coordinates is used, so the touch
        // goes through the window root as a real touch would.
        target.getGlobalVisibleRect(r);
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        shadowOf(getMainLooper()).idle();
    }
}
