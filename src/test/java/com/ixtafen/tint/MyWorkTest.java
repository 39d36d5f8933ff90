/*
 * Robolectric tests that drive the My Work collection through the real screens and then check both
 * the screens and the database rows behind them. They cover saving paintings from the Gift
 * collection, the newest-first listing, the per-work menu (continue, delete, save to album,
 * wallpaper) and the live wallpaper engine drawing its file. The tests share the `main` controller
 * and the `blankEditor` intent. Only saveTwoWorks or myWorkWithOnePainting set these, so one of
 * them must run before either field is read. Rows are sometimes edited straight through DaoAccess
 * between screen steps, and each of those direct DAO uses closes its database when done.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.DaoAccess;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode draws real pixels, which the getPixel checks on saved and drawn bitmaps
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by saveTwoWorks or myWorkWithOnePainting, then reused to go back to and reopen the main
     * screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * The editor intent started by the "new" menu item. Its EXTRA_WORK_ID names the Gift-01 row,
     * which should now be blank.
     */
    private Intent blankEditor;

    /** Gift-01 painted and copied into My Work by the menu's "new", then Gift-02 painted. */
    private void saveTwoWorks() throws Exception {
        // First tap on an unpainted work yields an editor intent, which paint() uses to fill in
        // the picture.
        main = WorkScreens.main();
        ActivityController<WorkCollectionActivity> gift = WorkScreens.open(main.get(), "Gift");
        WorkCollectionActivity screen = gift.get();
        WorkScreens.paint(WorkScreens.tap(screen, 0), gift);
        // Once a work is painted, a tap yields no editor intent (null), so the choose that follows
        // acts on that work's menu.
        assertNull(WorkScreens.tap(screen, 0));
        WorkScreens.choose(screen, R.id.new_);
        blankEditor = shadowOf(screen).getNextStartedActivity();
        WorkScreens.back(gift);
        WorkScreens.paint(WorkScreens.tap(screen, 1), gift);
        WorkScreens.back(main);
    }

    /**
     * Fails unless the intent targets TintActivity. Returns -1 when the id extra is missing.
     */
    private static long workId(Intent editor) {
        assertEquals(TintActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getLongExtra("EXTRA_WORK_ID", -1);
    }

    @Test
    public void myWorkListsSavedWorksNewestFirstAndItsMenuCopiesOrContinuesThem() throws Exception {
        saveTwoWorks();
        Work original = DaoAccess.findWork(app, workId(blankEditor)); // reset: the editor starts blank
        assertEquals("Gift-01.png", original.getPatternFileName());
        // Both flags must be cleared on the template row that "new" handed to the editor.
        assertFalse(original.isHasModified() || original.isShow());
        assertEquals("", original.getPaintPath());
        // The snapshot points back at the low-resolution template image, not at a painted file.
        assertEquals("res-low/Gift/Gift-01.png", original.getSnapshotPath());
        // The copy dated 30 days back: saves that far apart keep newest first too.
        WorkDao dao = DaoAccess.getWorkDao(app);
        // unique() works here because the copy made by "new" is the only row in category MyWork.
        // Gift-02 keeps its Gift category.
        Work old = dao.queryBuilder().where(WorkDao.Properties.category.eq("MyWork")).unique();
        // 30L keeps the product in long. 30*24*3600*1000 = 2,592,000,000 ms, which exceeds the int
        // maximum of 2,147,483,647 and would overflow as int.
        old.setUpdatedAt(new Date(old.getUpdatedAt().getTime() - 30L * 24 * 3600 * 1000));
        dao.update(old);
        dao.getDatabase().close();

        // My Work heads the main screen's list once it holds saved works.
        assertEquals(app.getString(R.string.my_work), Screens.listedNames(main.get()).get(0));
        ActivityController<WorkCollectionActivity> myWork = WorkScreens.open(main.get(), app.getString(R.string.my_work));
        List<Work> listed = WorkScreens.works(myWork.get());
        assertEquals(2, listed.size());
        // Gift-02 was saved last and the copy is backdated, so Gift-02 is listed first.
        assertEquals("Gift-02.png", listed.get(0).getPatternFileName());
        Work copy = listed.get(1);
        assertEquals("MyWork", copy.getCategory());
        assertEquals("Gift-01.png", copy.getPatternFileName());
        // The copy keeps its own painting and snapshot files on disk.
        assertTrue(copy.isHasModified());
        assertTrue(new File(copy.getPaintPath()).exists());
        assertTrue(new File(copy.getSnapshotPath()).exists());

        // Index 1 is the backdated copy.
        assertNull(WorkScreens.tap(myWork.get(), 1));
        View menu = WorkScreens.menu(myWork.get()).getView();
        // My Work's menu hides "new" but offers delete.
        assertEquals(View.GONE, menu.findViewById(R.id.new_).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.delete).getVisibility());
        WorkScreens.choose(myWork.get(), R.id.continue_);
        // Continue opens the editor on the copy's own row id.
        assertEquals((long) copy.getId(), workId(shadowOf(myWork.get()).getNextStartedActivity()));
    }

    @Test
    public void deleteRemovesMyWorkRowsWithTheirFilesResetsTemplateRowsAndMyWorkFollows() throws Exception {
        saveTwoWorks();
        ActivityController<WorkCollectionActivity> screen = WorkScreens.open(main.get(), app.getString(R.string.my_work));
        WorkCollectionActivity myWork = screen.get();
        List<Work> listed = WorkScreens.works(myWork);
        // Index 0 is the painted Gift-02 template row; index 1 is the MyWork copy of Gift-01.
        Work template = listed.get(0), copy = listed.get(1);
        // `listed` is the screen's own list, so its size follows deletions. Cancel must leave it
        // at 2.
        delete(myWork, R.id.cancel);
        assertEquals(2, listed.size());

        // Deleting a template row resets it and drops it from My Work; the row itself is not
        // removed.
        delete(myWork, R.id.ok);
        assertEquals(1, listed.size());
        Work reset = DaoAccess.findWork(app, template.getId());
        assertFalse(reset.isHasModified() || reset.isShow());
        // The snapshot returns to the template's low-resolution image.
        assertEquals("res-low/Gift/Gift-02.png", reset.getSnapshotPath());
        Category category = DaoAccess.findCategory(app, "MyWork");
        // The category stays shown, and its cover becomes the snapshot of the work that remains.
        assertTrue(category.isShow());
        assertEquals(copy.getSnapshotPath(), category.getCoverPath());

        // A copy whose row holds no painting file is painted into a new one; delete removes that.
        WorkDao dao = DaoAccess.getWorkDao(app);
        // Clears the copy's painting path so that painting it again must create a new file.
        Work row = dao.load(copy.getId());
        row.setPaintPath("");
        dao.update(row);
        dao.getDatabase().close();
        Thread.sleep(300);
        assertNull(WorkScreens.tap(myWork, 0));
        WorkScreens.choose(myWork, R.id.continue_);
        // Painting from Continue stores a new painting file on the row. The reload on the next
        // line picks up the new paths.
        WorkScreens.paint(shadowOf(myWork).getNextStartedActivity(), screen);
        copy = DaoAccess.findWork(app, copy.getId());
        delete(myWork, R.id.ok);
        // Deleting the last work empties the list, removes the row and both of its files, and
        // hides the category.
        assertTrue(listed.isEmpty());
        assertNull(DaoAccess.findWork(app, copy.getId()));
        assertFalse(new File(copy.getPaintPath()).exists());
        assertFalse(new File(copy.getSnapshotPath()).exists());
        assertFalse(DaoAccess.findCategory(app, "MyWork").isShow());
    }

    /** Deletes My Work's first picture through its menu, answering the dialog with the button answer. */
    private static void delete(WorkCollectionActivity myWork, int answer) throws Exception {
        // Same pause before each tap as the other menu tests take.
        Thread.sleep(300);
        assertNull(WorkScreens.tap(myWork, 0));
        WorkScreens.choose(myWork, R.id.delete);
        // The dialog's buttons are found by id, so answer is R.id.ok or R.id.cancel.
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        // Runs what the click queued on the main looper, so the deletion has finished before the
        // caller's asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backFromMyWorkHidesItWhenNoneOfItsWorksIsModified() throws Exception {
        ActivityController<WorkCollectionActivity> myWork = myWorkWithOnePainting();
        // Back with a modified work in My Work keeps the category listed first.
        myWork.get().onBackPressed();
        WorkScreens.back(main);
        assertEquals(app.getString(R.string.my_work), Screens.listedNames(main.get()).get(0));

        myWork = WorkScreens.open(main.get(), app.getString(R.string.my_work));
        assertNull(WorkScreens.tap(myWork.get(), 0));
        WorkScreens.choose(myWork.get(), R.id.continue_);
        Intent editor = shadowOf(myWork.get()).getNextStartedActivity();
        // The started intent is only recorded, so the editor is built by hand from it.
        TintActivity tint = Robolectric.buildActivity(TintActivity.class, editor).setup().get();
        // The editor has finished loading once its progress view is gone.
        WorkScreens.until(() -> tint.findViewById(R.id.progress).getVisibility() == View.GONE);
        tint.findViewById(R.id.reset).performClick();
        // Confirming reset clears the work's modified flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(DaoAccess.findWork(app, workId(editor)).isHasModified());
        tint.finish();
        WorkScreens.back(myWork);
        // The category is still shown until My Work itself is left. Only then is it re-checked and
        // hidden.
        assertTrue(DaoAccess.findCategory(app, "MyWork").isShow());
        myWork.get().onBackPressed();
        assertFalse(DaoAccess.findCategory(app, "MyWork").isShow());
        WorkScreens.back(main);
        assertFalse(Screens.listedNames(main.get()).contains(app.getString(R.string.my_work)));
    }

    /** My Work with Gift-01 painted, opened from the main screen. */
    private ActivityController<WorkCollectionActivity> myWorkWithOnePainting() throws Exception {
        // Stores the main controller in `main` for the caller's later back steps.
        main = WorkScreens.main();
        ActivityController<WorkCollectionActivity> gift = WorkScreens.open(main.get(), "Gift");
        WorkScreens.paint(WorkScreens.tap(gift.get(), 0), gift);
        WorkScreens.back(main);
        return WorkScreens.open(main.get(), app.getString(R.string.my_work));
    }

    @Test
    public void saveToAlbumWritesAWhiteBackedPngWithLineArtAndWatermarkAndAsksForAMediaScan() throws Exception {
        WorkCollectionActivity myWork = myWorkWithOnePainting().get();
        Work work = WorkScreens.works(myWork).get(0);
        assertNull(WorkScreens.tap(myWork, 0));
        WorkScreens.choose(myWork, R.id.save);
        // Saving finishes off the main thread, so the test polls for the success toast.
        WorkScreens.until(() -> app.getString(R.string.operate_success).equals(ShadowToast.getTextOfLatestToast()));

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the media scan request for the new file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File file = new File(scan.getData().getPath());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The PNG lands in a "colorfit" folder under the public Pictures directory.
        assertEquals(new File(pictures, "colorfit"), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        WorkScreens.assertRendered(BitmapFactory.decodeFile(file.getPath()), work);

        // A painting whose file is gone cannot be saved, and the menu says so.
        assertTrue(new File(work.getPaintPath()).delete());
        Thread.sleep(300);
        assertNull(WorkScreens.tap(myWork, 0));
        WorkScreens.choose(myWork, R.id.save);
        WorkScreens.until(() -> app.getString(R.string.operate_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The system's wallpaper manager as the menu asks it (Robolectric's own names SDK 36 classes). */
    @Implements(WallpaperManager.class)
    public static class LiveWallpaper {
        /**
         * Returned by the shadowed getWallpaperInfo and set by anotherLiveWallpaperIsOn. Null
         * stands for no live wallpaper, as in WallpaperManager.
         */
        static WallpaperInfo current;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return current;
        }
    }

    @Test
    @Config(shadows = LiveWallpaper.class)
    public void wallpaperRendersTheWallpaperFileAndOpensTheChooserNamingMyWallpaperService() throws Exception {
        // Registers an activity for the change-live-wallpaper action so the menu's intent
        // resolves.
        WorkScreens.installHandler(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), "com.example.livepicker");
        anotherLiveWallpaperIsOn();
        WorkCollectionActivity myWork = myWorkWithOnePainting().get();
        Work work = WorkScreens.works(myWork).get(0);
        assertNull(WorkScreens.tap(myWork, 0));
        // The wallpaper item is shown in the menu of a painted work.
        assertEquals(View.VISIBLE, WorkScreens.menu(myWork).getView().findViewById(R.id.wallpaper).getVisibility());
        WorkScreens.choose(myWork, R.id.wallpaper);
        final Intent[] chooser = new Intent[1];
        // The one-element array carries the started intent out of the lambda, which cannot assign
        // a local. Polling waits for the rendering to finish.
        WorkScreens.until(() -> (chooser[0] = shadowOf(myWork).getNextStartedActivity()) != null);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser[0].getAction());
        // The chooser preselects this app's MyWallpaperService.
        assertEquals(new ComponentName(app, MyWallpaperService.class),
                chooser[0].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        Bitmap file = BitmapFactory.decodeFile(MyWallpaperService.getWallpaperFile(app).getPath());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The wallpaper file matches the screen's pixel size.
        assertEquals(screen.widthPixels, file.getWidth());
        assertEquals(screen.heightPixels, file.getHeight());
        // On white, the painting and its line art fitted to the screen's width, centred.
        assertEquals(Color.WHITE, file.getPixel(0, 0));
        // The 256-pixel picture is scaled to the screen width and centred vertically. For example,
        // a 320×470 screen gives scale 1.25 and top (470-320)/2 = 75.
        float scale = screen.widthPixels / 256f, top = (screen.heightPixels - 256 * scale) / 2;
        // Samples the centre, a point at (66,72), and the pixel just past
        // WorkScreens.firstLine(work).
        for (int[] p : new int[][] {{128, 128}, {66, 72}, {WorkScreens.firstLine(work) + 1, 128}}) {
            // Adding .5 samples the centre of each source pixel. In the 320×470 example, (128,128)
            // maps to file pixel (160,235). The message names the failing point.
            assertEquals(p[0] + "," + p[1], WorkScreens.under(work, p[0], p[1]),
                    file.getPixel((int) ((p[0] + .5f) * scale), (int) (top + (p[1] + .5f) * scale)));
        }

        // Without its painting's file no wallpaper is made: the menu says so and opens no chooser.
        assertTrue(new File(work.getPaintPath()).delete());
        Thread.sleep(300);
        assertNull(WorkScreens.tap(myWork, 0));
        WorkScreens.choose(myWork, R.id.wallpaper);
        WorkScreens.until(() -> app.getString(R.string.operate_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed render starts no chooser.
        assertNull(shadowOf(myWork).getNextStartedActivity());
    }

    /** A live wallpaper of another app is the current one. */
    private void anotherLiveWallpaperIsOn() throws Exception {
        // Builds the ResolveInfo of another app's wallpaper service, which WallpaperInfo reads.
        ResolveInfo waves = new ResolveInfo();
        waves.serviceInfo = new ServiceInfo();
        waves.serviceInfo.packageName = "com.example.waves";
        waves.serviceInfo.name = "com.example.waves.Waves";
        waves.serviceInfo.applicationInfo = new ApplicationInfo();
        waves.serviceInfo.applicationInfo.packageName = "com.example.waves";
        waves.serviceInfo.metaData = new Bundle();
        // The meta-data points at this app's own wallpaper XML.
        waves.serviceInfo.metaData.putInt(WallpaperService.SERVICE_META_DATA, R.xml.wallpaper);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.waves";
        installed.applicationInfo = waves.serviceInfo.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Gives the other package this app's resources so that WallpaperInfo can load the XML
        // named in the meta-data.
        ShadowPackageManager.resources.put("com.example.waves", app.getResources()); // its wallpaper.xml
        LiveWallpaper.current = new WallpaperInfo(app, waves);
    }

    /** The live wallpaper's window surface as far as the engine draws on it: a picture of the screen. */
    static class Screen extends Surface {
        /**
         * Larger than the 60×40 test picture, so pixels the engine never draws stay 0.
         */
        final Bitmap pixels = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        int posted;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Every lock draws into the same bitmap, so the tests read the result from pixels.
            return new Canvas(pixels);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Counts frames posted. Each finished draw adds one.
            posted++;
        }
    }

    @Test
    public void liveWallpaperEngineDrawsTheWallpaperFileWhenItBecomesVisible() throws Exception {
        // Green picture with a blue bottom-right pixel, so the checks below can find both the
        // picture's edge and its corner.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2e7d32);
        picture.setPixel(59, 39, Color.BLUE);
        AndroidUtils.saveBitmap(picture, MyWallpaperService.getWallpaperFile(app));
        // setupService creates the service, and onCreateEngine gives the engine under test.
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        // What the system does on attaching the engine to its window: a surface, drawing allowed.
        Screen screen = new Screen();
        ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", screen);
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);

        // An invisible engine draws nothing.
        engine.onVisibilityChanged(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, screen.posted);
        // Turning visible draws exactly one frame.
        engine.onVisibilityChanged(true);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, screen.posted);
        // The picture is drawn unscaled from the top-left. (59,39) is blue and (60,40), just
        // outside it, stays 0.
        assertEquals(0xff2e7d32, screen.pixels.getPixel(0, 0));
        assertEquals(0xff2e7d32, screen.pixels.getPixel(30, 20));
        assertEquals(Color.BLUE, screen.pixels.getPixel(59, 39));
        assertEquals(0, screen.pixels.getPixel(60, 40));
    }
}
