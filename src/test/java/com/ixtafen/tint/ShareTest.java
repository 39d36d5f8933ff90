/*
 * Tests sharing in native graphics mode, reaching the share screen as a user would: from My Work
 * after painting and saving a picture, and from the main screen's share button after a locked
 * category has shown its prompt. open checks the intent's target and waits until the screen's
 * progress view is gone. send registers a chooser handler, taps share, unwraps the chooser's
 * ACTION_SEND and checks its text and content URI, then maps the URI's last segment to a file in
 * java.io.tmpdir. Each test then checks the share lock in AppPrefs and the result code the share
 * screen sets.
 */
package com.ixtafen.tint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.prefs.AppPrefs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * The Robolectric application, used for strings, assets, the package manager and AppPrefs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The share screen the intent opens, once its picture shows. */
    private static ShareActivity open(Intent intent) throws Exception {
        // Fails early with a clear message if the intent does not target ShareActivity.
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The progress view turning GONE marks the picture as loaded; until fails after its 400
        // polling rounds if it never goes.
        WorkScreens.until(() -> share.findViewById(R.id.progress).getVisibility() == View.GONE);
        return share;
    }

    private static Bitmap shown(ShareActivity share) {
        // Both casts assume the image view holds a BitmapDrawable once loading ends.
        return ((BitmapDrawable) ((ImageView) share.findViewById(R.id.im)).getDrawable()).getBitmap();
    }

    /** Taps share; the system's chooser (an activity of the platform) takes the intent sent. */
    private File send(ShareActivity share, String text) {
        // Registered before the tap so the chooser intent resolves, as it would on a device.
        WorkScreens.installHandler(new Intent(Intent.ACTION_CHOOSER), "android");
        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Expected text is the caption, a newline, then the download link string.
        assertEquals(text + "\n" + app.getString(R.string.download_link), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getString(R.string.authorities), stream.getAuthority());
        // The authority must belong to a provider the package manager knows, so a receiving app
        // could open the URI.
        assertNotNull(app.getPackageManager().resolveContentProvider(stream.getAuthority(), 0));
        assertEquals("share", stream.getPathSegments().get(0));
        // The share folder is the cache folder, where java.io.tmpdir points on a device.
        File file = new File(System.getProperty("java.io.tmpdir"), stream.getLastPathSegment());
        assertTrue(file.exists());
        return file;
    }

    @Test
    public void savedWorkIsRenderedAndSentAsAContentUriUnderTheAuthority() throws Exception {
        ActivityController<MainActivity> main = WorkScreens.main();
        ActivityController<WorkCollectionActivity> gift = WorkScreens.open(main.get(), "Gift");
        // Paints the first Gift picture, saves it and returns to the main screen, which gives My
        // Work a saved work.
        WorkScreens.paint(WorkScreens.tap(gift.get(), 0), gift);
        WorkScreens.back(main);
        WorkCollectionActivity myWork = WorkScreens.open(main.get(), app.getString(R.string.my_work)).get();
        Work work = WorkScreens.works(myWork).get(0);
        // In My Work a tap on a picture starts nothing; it shows a menu, which choose then reads
        // by its tag.
        assertNull(WorkScreens.tap(myWork, 0));
        WorkScreens.choose(myWork, R.id.share);
        ShareActivity share = open(shadowOf(myWork).getNextStartedActivity());
        WorkScreens.assertRendered(shown(share), work);

        // No Facebook handler is registered, so the tap only shows the no-app toast and starts
        // nothing.
        share.findViewById(R.id.facebook).performClick();
        assertEquals(app.getString(R.string.format_no_app, "Facebook"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        // The written file must hold the same rendering as the preview: white ground, painting,
        // line art and the watermark blend.
        WorkScreens.assertRendered(BitmapFactory.decodeFile(send(share, "#Colorfit").getPath()), work);
        // Sharing a work leaves the share lock set and the result CANCELED, unlike sharing the app
        // in the next test.
        assertTrue(AppPrefs.isShareLock(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(share).getResultCode());
    }

    @Test
    public void sharingTheAppSendsTheShareappAssetClearsTheShareLockAndReturnsOk() throws Exception {
        ActivityController<MainActivity> main = WorkScreens.main();
        // Animals is a locked category, so its tap opens the prompt instead of the category
        // screen.
        WorkScreens.item(main.get(), Screens.listedNames(main.get()).indexOf("Animals")).performClick();
        Intent prompt = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());

        main.get().findViewById(R.id.share).performClick();
        ShareActivity share = open(shadowOf(main.get()).getNextStartedActivity());
        // The app-share picture is shown at 300 by 200 pixels.
        assertEquals(300, shown(share).getWidth());
        assertEquals(200, shown(share).getHeight());
        File sent = send(share, app.getString(R.string.share_text));
        try (InputStream asset = app.getAssets().open("shareapp.png")) {
            // Byte-for-byte equality means the asset is sent as stored, not decoded and encoded
            // again.
            assertArrayEquals(IOUtils.toByteArray(asset), Files.readAllBytes(sent.toPath()));
        }
        assertFalse(AppPrefs.isShareLock(app));
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        WorkScreens.back(main);
        // open asserts that Animals now starts WorkCollectionActivity, which shows the category
        // unlocked once the lock was cleared.
        WorkScreens.open(main.get(), "Animals");
    }
}
