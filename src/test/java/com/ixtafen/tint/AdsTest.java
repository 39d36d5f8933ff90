/*
 * Runs the tint app's ad flow under Robolectric, with ads switched on by the Served.AdsOn
 * application. Every ad the app asks for is recorded in SDKAgent.asked, and asked() turns that
 * list into "type placement" strings for comparison. The first test walks from the welcome screen
 * through the main, collection and tint screens, checking which ads each screen requests and that
 * leaving the main screen goes through an exit dialog. The second test checks what keeps
 * interstitials from being asked for. Served and BaseActivity's lastShowTime are static, so
 * forget() clears both after every test.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.AdBase;
import com.google.android.gms.ads.AdView;
import com.ixtafen.tint.prefs.AppPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixtafen.lib.AppAgent;
import org.ixtafen.lib.Served;
import org.ixtafen.lib.ads.dialog.OnExitListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// BaseActivity's clock is then the host's, which only the test moves: the 2 s rule holds however fast it runs
@Config(application = Served.AdsOn.class, instrumentedPackages = "com.ixtafen.tint.BaseActivity")
public class AdsTest {

    @After
    public void forget() {
        Served.reset();
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastShowTime", 0L); // the host's clock restarts
    }

    @Test
    public void withAdsOnScreensAskForInterstitialAndBannerAndExitGoesThroughTheExitDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get())).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100)); // the clock starts at 0.1 s
        // Drops whatever the welcome and main screens asked for, so only requests made from here
        // on are compared.
        SDKAgent.asked.clear();
        WorkCollectionActivity works = open(main, 0, WorkCollectionActivity.class);
        // Opening the collection asks for one pause interstitial; the 2.1 s idle above lets it
        // past the two-second rule.
        assertEquals(Arrays.asList("interstitial pause"), asked());

        TintActivity tint = open(works, 0, TintActivity.class);
        assertEquals(Arrays.asList("interstitial pause", "banner"), asked());
        // adView is static, so the banner outlives the screen, and a second TintActivity built
        // from the same intent must reuse the same view.
        AdView banner = TintActivity.adView;
        assertNotNull(banner);
        // Gives the load at most 200 rounds of about 25 ms each before going on.
        for (int i = 0; i < 200 && tint.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            idle(tint, 1); // the picture loads
        }
        assertSame(banner, Robolectric.buildActivity(TintActivity.class, tint.getIntent()).setup().get().adView);
        assertFalse(TintActivity.adReady);

        // paint, then back: the save dialog comes up without an ad (show_save_ad is on, none fills)
        View tintView = tint.findViewById(R.id.tintView);
        // A down and an up at the centre of the tint view, both at the current uptime, make a tap
        // that paints, so back has something to offer to save.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tintView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, tintView.getWidth() / 2f, tintView.getHeight() / 2f, 0));
        }
        idle(tint, 10);
        tint.onBackPressed();
        idle(tint, 5);
        assertEquals(View.VISIBLE, tint.findViewById(R.id.mask).getVisibility());
        // A zero-height ad holder means the dialog carries no ad; the extra "banner" request comes
        // from this return through back.
        assertEquals(0, tint.findViewById(R.id.ad_view_holder).getLayoutParams().height);
        assertEquals(Arrays.asList("interstitial pause", "banner", "banner"), asked());

        // Back on the main screen does not finish it by itself; only the exit dialog's positive
        // button does, once the looper has run its posted work.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void interstitialsWaitTwoSecondsAndNeverReachPremiumUsersNoAdDevicesOrAShowingAd() throws Exception {
        Intent intent = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent category = new Intent(main, WorkCollectionActivity.class)
                .putExtra("com.ixtafen.tint.intent.EXTRA_CATEGORY", "Winter");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        SDKAgent.asked.clear();
        // With remove_ads on, creating a collection screen asks for nothing; the pref is switched
        // off again before the next case.
        AppPrefs.setBooleanPref(main, "remove_ads", true);
        Robolectric.buildActivity(WorkCollectionActivity.class, category).create();
        AppPrefs.setBooleanPref(main, "remove_ads", false);
        String feature = Served.feature(main);
        // Ads are enabled, but this device's model appears upper-cased after a comma in
        // no_ad_devices, so again nothing is asked for.
        Served.serve(main, new JSONObject().put("params", new JSONObject().put("ad_enable", "true")
                .put("feature_app", feature).put("no_ad_devices", "Nexus 5, " + Build.MODEL.toUpperCase())).toString());
        Robolectric.buildActivity(WorkCollectionActivity.class, category).create();
        // A count of zero covers both the premium case and the listed-device case.
        assertEquals(0, SDKAgent.asked.size());
        Served.serve(main, new JSONObject().put("params", new JSONObject().put("ad_enable", "true")
                .put("feature_app", feature).put("no_ad_devices", "Nexus 5")).toString());
        Robolectric.buildActivity(WorkCollectionActivity.class, category).create();
        Robolectric.buildActivity(WorkCollectionActivity.class, category).create();
        // Two collection screens in a row yield one interstitial, because the clock has not moved
        // and the second falls inside the two-second window.
        assertEquals(Arrays.asList("interstitial pause"), asked());

        // AppAgent: not while the SDK shows one; with ads off neither ads nor an exit dialog
        Activity works = Robolectric.buildActivity(WorkCollectionActivity.class, category).create().get();
        // While the SDK reports an ad on screen, AppAgent.show asks for nothing; after onAdClosed
        // the same call asks for the main interstitial.
        SDKAgent.getAdListener().onAdShow(new AdBase("interstitial", "pause"));
        AppAgent.show(works, "main", 0);
        SDKAgent.getAdListener().onAdClosed(new AdBase("interstitial", "pause"));
        AppAgent.show(works, "main", 0);
        AppAgent.showBanner(works, 0);
        assertEquals(Arrays.asList("interstitial pause", "interstitial main", "banner"), asked());
        // An empty config turns ads off: show and showBanner add nothing, and exit calls the
        // listener at once without a dialog.
        Served.serve(main, "{}");
        AppAgent.show(works, "main", 0);
        AppAgent.showBanner(works, 0);
        assertEquals(3, asked().size());
        // A one-element array lets the anonymous listener set a flag that the test can read
        // afterwards.
        final boolean[] exited = {false};
        AppAgent.exit(works, new OnExitListener() {
            @Override
            public void onExitEvent() {
                exited[0] = true;
            }
        }, 0);
        assertTrue(exited[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Taps the list's item at position and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int position, Class<T> type) {
        RecyclerView list = (RecyclerView) from.findViewById(R.id.recyclerView);
        // Runs pending layout first so the view holder at position exists. The item's image is
        // clicked if it has its own listener, otherwise the whole row is.
        shadowOf(getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View target = holder.itemView.findViewById(R.id.im);
        (target != null && target.hasOnClickListeners() ? target : holder.itemView).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started intent must name type; the screen is then built from that intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets background work finish: idles the main looper while waiting. */
    static void idle(Activity activity, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each round runs the main looper's queue, then sleeps 25 ms so work on other threads
            // can post its results for the next round.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static List<String> asked() {
        List<String> list = new ArrayList<>();
        for (AdBase ad : SDKAgent.asked) {
            // Yields "type", or "type placement" when a placement is set, keeping the order of the
            // requests.
            list.add(ad.type + (ad.placement == null ? "" : " " + ad.placement));
        }
        return list;
    }
}
