/*
 * Exercises the category screen, WorkCollectionActivity, through the WorkScreens helpers. It
 * covers the list order, the new and lock badges, taps that open the editor or a work's menu, the
 * buy dialog answered by StoreStandIn, and the rate and social dialogs that appear on return at
 * given save counts. Prefs, stored works and the store are set up before a screen opens, because
 * the screen reads them when it is built. answer() ties a save count to a dialog: it sets the
 * count, brings the screen back, clicks one button and returns the intent that was started.
 */
package com.ixtafen.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.DaoAccess;
import com.ixtafen.tint.prefs.NewPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void categoryScreenListsWorksInNameOrderAndOpensTheEditorOrTheMenu() throws Exception {
        ActivityController<MainActivity> main = WorkScreens.main();
        // As an update that brings new pictures leaves them: Gift-02 is new, Gift-03 stored locked.
        new NewPrefs(app).setNewFlag("Gift-02.png", true);
        // The lock is written to Gift-03's stored row, and the database is closed before the
        // screen opens.
        WorkDao dao = DaoAccess.getWorkDao(app);
        Work stored = dao.queryBuilder().where(WorkDao.Properties.patternFileName.eq("Gift-03.png")).unique();
        stored.setLock(true);
        dao.update(stored);
        dao.getDatabase().close();

        ActivityController<WorkCollectionActivity> gift = WorkScreens.open(main.get(), "Gift");
        WorkCollectionActivity screen = gift.get();
        List<String> names = new ArrayList<>();
        for (Work work : WorkScreens.works(screen)) {
            names.add(work.getPatternFileName());
        }
        // Works are listed in file-name order.
        assertEquals(Arrays.asList("Gift-01.png", "Gift-02.png", "Gift-03.png"), names);
        for (int i = 0; i < 3; i++) {
            View item = WorkScreens.item(screen, i);
            // No item shows a lock badge here, including Gift-03 despite its stored lock.
            assertEquals("lock " + i, View.GONE, item.findViewById(R.id.videoLock).getVisibility());
            // Only Gift-02, flagged new, shows the new badge.
            assertEquals("new " + i, i == 1 ? View.VISIBLE : View.GONE,
                    item.findViewById(R.id.newIndicator).getVisibility());
        }

        // The tap opens the editor with that work's database id as EXTRA_WORK_ID and clears its
        // new flag in the prefs and on the item.
        Intent editor = WorkScreens.tap(screen, 1);
        assertEquals(TintActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals((long) WorkScreens.works(screen).get(1).getId(), editor.getLongExtra("EXTRA_WORK_ID", -1));
        assertFalse(new NewPrefs(app).getNewFlag("Gift-02.png"));
        assertEquals(View.GONE, WorkScreens.item(screen, 1).findViewById(R.id.newIndicator).getVisibility());
        WorkScreens.back(gift);
        // Gift-03, stored locked, opens the editor as well.
        assertEquals(TintActivity.class.getName(), WorkScreens.tap(screen, 2).getComponent().getClassName());
        WorkScreens.back(gift);

        WorkScreens.paint(WorkScreens.tap(screen, 0), gift);
        // Once the first work has been painted, tapping it starts no screen and opens its menu,
        // which offers new but not delete.
        assertNull(WorkScreens.tap(screen, 0));
        View menu = WorkScreens.menu(screen).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.new_).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void lockedWorkOpensTheBuyDialogAndUnlocksOnlyWhenTheStoreHasThePurchase() throws Exception {
        StoreStandIn.reset();
        // The store is bound and given its prices and texts before any screen opens, so the
        // collection screen finds them when it connects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new StoreStandIn());
        StoreStandIn.setSkuDetails("unlock_category_animals", "$0.99", "Every Animals picture");
        StoreStandIn.setSkuDetails("unlock_category_all", "$4.99", "Every category, no ads");
        AppPrefs.setShareLock(app, false); // as sharing the app leaves it (ShareTest)
        ActivityController<MainActivity> main = WorkScreens.main();
        final WorkCollectionActivity screen = WorkScreens.open(main.get(), "Animals").get();
        // Waits for the screen's unlockAllPrice field to be filled before the badges and dialog
        // texts are checked.
        WorkScreens.until(() -> ReflectionHelpers.getField(screen, "unlockAllPrice") != null);
        for (int i = 0; i < 3; i++) {
            // In Animals only the first picture is free; positions 1 and 2 show the lock badge.
            assertEquals("lock " + i, i > 0 ? View.VISIBLE : View.GONE,
                    WorkScreens.item(screen, i).findViewById(R.id.videoLock).getVisibility());
        }

        // A locked tap starts no screen and opens the buy dialog, which shows the category cover
        // and the store's two prices and texts.
        assertNull(WorkScreens.tap(screen, 1));
        final View buy = screen.findViewById(R.id.buy_container);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(((SimpleDraweeView) buy.findViewById(R.id.im)).getController().toString()
                .contains("asset:///res/Animals/cover.png"));
        assertEquals("$0.99", text(buy, R.id.unlock_current));
        assertEquals("Every Animals picture", text(buy, R.id.text));
        assertEquals("$4.99", text(buy, R.id.unlock_all));
        assertEquals("Every category, no ads", text(buy, R.id.text2));

        buy.findViewById(R.id.unlock_current).performClick();
        // Without a recorded purchase, the click ends in the buy-error toast, and the pref, the
        // dialog and the badge stay as they were.
        WorkScreens.until(() -> app.getString(R.string.buy_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPrefs.getBooleanPref(app, "unlock_category_animals"));
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.VISIBLE, WorkScreens.item(screen, 1).findViewById(R.id.videoLock).getVisibility());

        StoreStandIn.recordPurchase("unlock_category_animals");
        // Once the store has the purchase, the click hides the dialog, toasts already_buy and
        // unlocks the item so it opens the editor. A fresh Animals screen shows position 2
        // unlocked too, so the unlock is kept after the screen closes.
        buy.findViewById(R.id.unlock_current).performClick();
        WorkScreens.until(() -> buy.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.already_buy), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, WorkScreens.item(screen, 1).findViewById(R.id.videoLock).getVisibility());
        assertEquals(TintActivity.class.getName(), WorkScreens.tap(screen, 1).getComponent().getClassName());
        WorkCollectionActivity again = WorkScreens.open(main.get(), "Animals").get();
        assertEquals(View.GONE, WorkScreens.item(again, 2).findViewById(R.id.videoLock).getVisibility());
    }

    @Test
    public void rateAndSocialDialogsShowAtSaveCountsFiveAndTwoWithTheirIntents() throws Exception {
        ActivityController<WorkCollectionActivity> gift = WorkScreens.open(WorkScreens.main().get(), "Gift");
        // No dialog appears on first opening.
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals("https://facebook.com/paintbook.page", answer(gift, 2, R.id.facebook).getDataString());
        // The count was 2 before the return and is 3 after it, so each return raises the save
        // count by one.
        assertEquals(3, AppPrefs.getSaveCount(app));
        Intent instagram = answer(gift, 2, R.id.instagram);
        assertEquals("https://instagram.com/paintbook.studio", instagram.getDataString());
        // With a handler installed for the app-specific profile link, the same button sends that
        // link to the handler's package instead of the web page.
        WorkScreens.installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/paintbook.studio"))
                .setPackage("com.instagram.android"), "com.instagram.android");
        instagram = answer(gift, 2, R.id.instagram);
        assertEquals("https://instagram.com/_u/paintbook.studio", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());

        Intent rate = answer(gift, 5, R.id.love);
        assertEquals("market://details?id=com.ixtafen.tint", rate.getDataString());
        // At save count 5 the rate dialog shows; its love button opens the store page and the
        // count becomes 6.
        assertEquals(6, AppPrefs.getSaveCount(app));
        // Feedback with no mail handler starts nothing and toasts no_email_client; once a mailto
        // handler is installed, it starts a chooser wrapping the mailto intent.
        assertNull(answer(gift, 5, R.id.feedback));
        assertEquals(app.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
        WorkScreens.installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "com.example.mail");
        Intent mail = answer(gift, 5, R.id.feedback);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("mailto:", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        AppPrefs.setSaveCount(app, 3);
        WorkScreens.back(gift);
        // Returning at count 3 brings up no new dialog, so the latest one, from before, is no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** At this save count the screen, coming back, shows a dialog; its button starts the intent returned. */
    private Intent answer(ActivityController<WorkCollectionActivity> screen, int saveCount, int button)
            throws Exception {
        AppPrefs.setSaveCount(app, saveCount);
        WorkScreens.back(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Clicking any of the dialog's buttons must also dismiss it.
        assertFalse(dialog.isShowing());
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
