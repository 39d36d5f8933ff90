/*
 * Acts out a user on the main screen, the category screens, My Work and the editor, and checks
 * rendered output against the work's files. until polls the main looper with sleeps; main, open,
 * tap, item and back move between screens through intents Robolectric records, and paint fills one
 * region in the editor, saves and returns. assertRendered rebuilds the expected pixels from the
 * work's painting, line art and watermark. Several helpers rely on the looper being idled after
 * clicks so posted work and fragment transactions have run.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.tint.dao.Work;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a person does on the category screens and My Work. */
class WorkScreens {

    /** Idles the main looper until done (background threads run meanwhile). */
    static void until(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds with 25 ms sleeps, about ten seconds, before the timeout.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The main screen after the first run. */
    static ActivityController<MainActivity> main() throws Exception {
        Intent next = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // Returns the controller, not the activity, so callers can pause and resume it with back.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The item view a list shows at position, scrolled into view. */
    static View item(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Scrolls so the row is laid out and idles so layout runs; a row still not bound would
        // make the holder lookup return null.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the category named displayName on the main screen and opens the screen it starts. */
    static ActivityController<WorkCollectionActivity> open(MainActivity main, String displayName) {
        // An unknown displayName gives index -1 from indexOf.
        item(main, Screens.listedNames(main).indexOf(displayName)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkCollectionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WorkCollectionActivity.class, intent).setup();
    }

    /** Taps the picture at position and returns what that starts (null when nothing). */
    static Intent tap(Activity activity, int position) {
        item(activity, position).findViewById(R.id.im).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The works a category screen lists, in list order. */
    static List<Work> works(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Reads the adapter's works list directly, so the order is the one the list binds.
        return ((WorkCollectionActivity.Adapter) list.getAdapter()).works;
    }

    /** The screen is left for another and comes back (taps on it are more than 300 ms apart). */
    static void back(ActivityController<? extends Activity> screen) throws InterruptedException {
        // Runs onPause and then onResume, as when another screen opens and closes.
        screen.pause();
        Thread.sleep(300);
        screen.resume();
        shadowOf(getMainLooper()).idle();
    }

    /** In the editor the intent opens, a tap fills the picture's middle and action saves; back to opener. */
    static void paint(Intent editor, ActivityController<? extends Activity> opener) throws Exception {
        assertEquals(TintActivity.class.getName(), editor.getComponent().getClassName());
        final TintActivity tint = Robolectric.buildActivity(TintActivity.class, editor).setup().get();
        until(() -> tint.findViewById(R.id.progress).getVisibility() == View.GONE);
        View tintView = tint.findViewById(R.id.tintView);
        // The touch point is the view's centre, in its own coordinates.
        float x = tintView.getWidth() / 2f, y = tintView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 40 ms apart make a tap.
        tintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        // The action button saves; until then waits for the editor to finish.
        tint.findViewById(R.id.action).performClick();
        until(tint::isFinishing);
        // Drains every intent the editor started so the opener's later checks see only their own.
        while (shadowOf(tint).getNextStartedActivity() != null) {
            // the tutorial the editor shows on its first start
        }
        back(opener);
    }

    /** The menu the screen shows. */
    static MenuDialog menu(FragmentActivity activity) {
        shadowOf(getMainLooper()).idle();
        MenuDialog menu = (MenuDialog) activity.getSupportFragmentManager().findFragmentByTag("MenuDialog");
        assertNotNull("no menu", menu);
        return menu;
    }

    /** Taps the menu's item; the next frame lets menus take taps again (their debouncing is shared). */
    static void choose(FragmentActivity activity, int item) {
        menu(activity).getView().findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Some activity of another package answers intent, as on a device with such an app. */
    static void installHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** out is work saved to the album or shared: on white, painting, line art over it, watermark bottom-right. */
    static void assertRendered(Bitmap out, Work work) {
        Bitmap paint = BitmapFactory.decodeFile(work.getPaintPath());
        Bitmap mark = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.watermark);
        // The output must be exactly the painting's size.
        int width = paint.getWidth(), height = paint.getHeight();
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
        int fill = paint.getPixel(128, 128); // the region the tap filled, between the shapes
        // The filled region must be fully opaque and not white, so the tap painted it.
        assertEquals(0xff, Color.alpha(fill));
        assertNotEquals(Color.WHITE, fill);
        // 0 is a fully transparent pixel.
        assertEquals(0, paint.getPixel(66, 72)); // inside the circle, unpainted
        // One pixel left of the watermark's left edge, so that point is outside the mark.
        int left = width - mark.getWidth() - 1;
        // Each of these points must equal the picture without watermark: the fill, the unpainted
        // circle, the border's line art and the spot beside the mark.
        for (int[] p : new int[][] {{128, 128}, {66, 72}, {firstLine(work), 128}, {left, height - 10}}) {
            assertEquals(p[0] + "," + p[1], under(work, p[0], p[1]), out.getPixel(p[0], p[1]));
        }
        int x = width - 40, y = height - 10; // under the watermark
        // m is the watermark pixel 40 from its right and 10 from its bottom, which lands on the
        // output point (x, y) because the mark sits at the bottom-right.
        int m = mark.getPixel(mark.getWidth() - 40, mark.getHeight() - 10), u = under(work, x, y);
        assertNotEquals(0, Color.alpha(m));
        int a = Color.alpha(m), o = out.getPixel(x, y);
        // Shifts 0, 8 and 16 cover blue, green and red; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) { // the watermark blended over the picture
            // Source-over blending: with mark channel 200, alpha 128 and picture channel 100,
            // (200*128 + 100*127)/255 is about 150.2, allowed within 2.
            float blended = (((m >> shift) & 0xff) * a + ((u >> shift) & 0xff) * (255 - a)) / 255f;
            assertEquals(blended, (o >> shift) & 0xff, 2);
        }
    }

    /** The first x of work's line art on row 128 (the left border). */
    static int firstLine(Work work) {
        // Scans row 128 from the left; a row with no pure black pixel runs x past the width and
        // getPixel throws.
        Bitmap art = AndroidUtils.loadAssetBitmap(RuntimeEnvironment.getApplication(), work.getPatternPath());
        int x = 0;
        while (art.getPixel(x, 128) != Color.BLACK) {
            x++;
        }
        return x;
    }

    /** The pixel of work on white, without watermark: line art where opaque, else the painting, else white. */
    static int under(Work work, int x, int y) {
        Context context = RuntimeEnvironment.getApplication();
        int lineArt = AndroidUtils.loadAssetBitmap(context, work.getPatternPath()).getPixel(x, y);
        int painted = BitmapFactory.decodeFile(work.getPaintPath()).getPixel(x, y);
        // Only fully opaque pixels count: opaque line art wins, then opaque paint, and anything
        // else, including partly transparent pixels, gives white.
        return Color.alpha(lineArt) == 0xff ? lineArt : Color.alpha(painted) == 0xff ? painted : Color.WHITE;
    }
}
