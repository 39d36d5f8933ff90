/*
 * Checks the collection screen's in-app purchase flow. store() registers StoreStandIn as the
 * service bound for the billing bind intent and gives it prices and descriptions for the animals
 * item and the all-categories item. Each test opens the Animals collection, taps its first locked
 * picture to bring up the buy dialog, and clicks an unlock button. The store answers on another
 * thread, so awaitToast and the idle loops poll the main looper until the toast or the hidden
 * dialog appears. StoreStandIn keeps static state, so store() resets it before every test.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreStandIn;
import com.ixtafen.tint.prefs.AppPrefs;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String ANIMALS = "unlock_category_animals";
    private static final String ALL = "unlock_category_all";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void store() {
        StoreStandIn.reset();
        StoreStandIn.setSkuDetails(ANIMALS, "1,99 €", "Unlock the animals");
        StoreStandIn.setSkuDetails(ALL, "4,99 €", "Unlock every category");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Store"), new StoreStandIn());
    }

    @Test
    public void theBuyDialogShowsTheStorePricesAndARefusedPurchaseShowsBuyError() throws Exception {
        WorkCollectionActivity works = openAnimals();
        RecyclerView list = (RecyclerView) works.findViewById(R.id.recyclerView);
        // Position 1 is locked, so its lock badge shows.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.videoLock).getVisibility());
        View buy = tapLocked(works);
        // The two buttons carry the prices and the two texts the descriptions, read in the order
        // texts() uses.
        assertEquals("1,99 €|4,99 €|Unlock the animals|Unlock every category", texts(buy));

        buy.findViewById(R.id.unlock_current).performClick();
        // Nothing is recorded as bought, so the click ends in the error toast with no screen
        // started, no unlock pref and the dialog still open.
        assertEquals(app.getString(R.string.buy_error), awaitToast(1));
        assertNull(shadowOf(works).getNextStartedActivity());
        assertFalse(AppPrefs.getBooleanPref(app, ANIMALS));
        assertEquals(View.VISIBLE, buy.getVisibility());
    }

    @Test
    public void onlyWhatTheStoreSaysWasBoughtUnlocksAndAllAlsoRemovesAds() throws Exception {
        WorkCollectionActivity works = openAnimals();
        View buy = tapLocked(works);
        // With answer code 6 set, the buy-all click ends in the same error toast; code 0 is set
        // again before going on.
        StoreStandIn.answerError(6);
        buy.findViewById(R.id.unlock_all).performClick();
        assertEquals(app.getString(R.string.buy_error), awaitToast(1));
        StoreStandIn.answerError(0);

        // A purchase of another category, recorded in the store, is listed as owned. The click
        // then sets that category's pref, yet neither unlocks Animals nor makes the user premium.
        StoreStandIn.recordPurchase("unlock_category_winter");
        assertEquals(Arrays.asList("unlock_category_winter"), helperFor(works).getOwnedItems());
        buy.findViewById(R.id.unlock_current).performClick();
        assertEquals(app.getString(R.string.buy_error), awaitToast(2));
        assertTrue(AppPrefs.getBooleanPref(app, "unlock_category_winter"));
        assertFalse(AppPrefs.getBooleanPref(app, ANIMALS) || AppPrefs.isPremium(app));

        // Once the all-categories item is bought, the click gets the already-bought toast and sets
        // the animals, all and remove_ads prefs together.
        StoreStandIn.recordPurchase(ALL);
        buy.findViewById(R.id.unlock_current).performClick();
        assertEquals(app.getString(R.string.already_buy), awaitToast(3));
        assertTrue(AppPrefs.getBooleanPref(app, ANIMALS) && AppPrefs.getBooleanPref(app, ALL)
                && AppPrefs.getBooleanPref(app, "remove_ads"));
        // Allows up to 100 rounds before requiring the dialog to be gone and the lock badge
        // hidden.
        for (int i = 0; i < 100 && buy.getVisibility() != View.GONE; i++) {
            AdsTest.idle(works, 1); // the screen hides the dialog after the store's answer
        }
        assertEquals(View.GONE, buy.getVisibility());
        RecyclerView list = (RecyclerView) works.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.videoLock).getVisibility());
    }

    private BillingHelper helperFor(Activity activity) {
        BillingHelper helper = BillingHelper.create(activity);
        // Idling lets the helper's posted work run before the caller reads from it.
        shadowOf(getMainLooper()).idle();
        return helper;
    }

    private WorkCollectionActivity openAnimals() throws InterruptedException {
        Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        Intent intent = new Intent(app, WorkCollectionActivity.class)
                .putExtra("com.ixtafen.tint.intent.EXTRA_CATEGORY", "Animals");
        WorkCollectionActivity works = Robolectric.buildActivity(WorkCollectionActivity.class, intent).setup().get();
        AdsTest.idle(works, 10); // the store connects, its sku details arrive
        return works;
    }

    /** Taps the first locked picture; the buy dialog opens. */
    private static View tapLocked(Activity works) {
        RecyclerView list = (RecyclerView) works.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.im).performClick();
        View buy = works.findViewById(R.id.buy_container);
        assertEquals(View.VISIBLE, buy.getVisibility());
        return buy;
    }

    private static String texts(View buy) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.unlock_current, R.id.unlock_all, R.id.text, R.id.text2}) {
            // Joins the four texts with "|" so that one assertion checks all of them in order.
            text.append(text.length() == 0 ? "" : "|").append(((TextView) buy.findViewById(id)).getText());
        }
        return text.toString();
    }

    /** The text of the count-th toast, once the store's answer has come back on its thread. */
    private static String awaitToast(int count) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, then requires exactly count toasts, so an extra
        // toast also fails.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }
}
