package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.tint.dao.Work;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a person does on the category screens, for issue 4's tests. */
class Issue4 {

    /** Idles the main looper until done says so (background threads included). */
    static void until(Callable<Boolean> done) throws Exception {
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
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The item view a list shows at position, scrolled into view. */
    static View item(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the category named displayName on the main screen and opens the screen it starts. */
    static ActivityController<WorkCollectionActivity> open(MainActivity main, String displayName) {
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
        return ((WorkCollectionActivity.Adapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).works;
    }

    /** The screen is left for another and comes back (taps on it are more than 300 ms apart). */
    static void back(ActivityController<? extends Activity> screen) throws InterruptedException {
        screen.pause();
        Thread.sleep(300);
        screen.resume();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Paints in the editor the intent opens: a tap fill at the middle of the picture (the region
     * between the shapes), then the action button saves; the screen that opened it comes back.
     */
    static void paint(Intent editor, ActivityController<? extends Activity> opener) throws Exception {
        assertEquals(TintActivity.class.getName(), editor.getComponent().getClassName());
        final TintActivity tint = Robolectric.buildActivity(TintActivity.class, editor).setup().get();
        until(() -> tint.findViewById(R.id.progress).getVisibility() == View.GONE);
        View tintView = tint.findViewById(R.id.tintView);
        float x = tintView.getWidth() / 2f, y = tintView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tintView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        tint.findViewById(R.id.action).performClick();
        until(tint::isFinishing);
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

    /** Some activity of another package answers intent, as on a device with such an app. */
    static void installHandler(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
