/*
 * Checks the more-apps screen with the Served.Full application in an Austrian German locale. At
 * start-up the icons of the served apps are downloaded; each is recorded in the more_apps
 * preferences and cached as a file under cacheDir/more_apps. MoreAppActivity lists only apps that
 * have both. Each row is read as name|description|action|selected, so locale choice, installed
 * state and order show in one string.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixtafen.lib.Served;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Served.Full.class, qualifiers = "de-rAT")
public class MoreAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forget() {
        // Runs after every test so Served is reset before the next one.
        Served.reset();
    }

    @Test
    public void moreAppsListsTheServedAppsByLocaleAndATapLaunchesOrOpensTheMarket() throws Exception {
        // Registers an installed package with a MAIN/LAUNCHER activity, so its row offers Play and
        // a tap can resolve the launcher.
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = launcher.getPackageName();
        pm.installPackage(info);
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        // Four apps are served, so four icons are awaited.
        awaitIcons(4);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View more = main.findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreAppActivity.class.getName(), intent.getComponent().getClassName());
        MoreAppActivity moreApps = Robolectric.buildActivity(MoreAppActivity.class, intent).setup().get();

        // Texts are picked for de-AT. The installed app shows Play and is selected; the others
        // show Install and are not.
        assertEquals(Arrays.asList("Installiert|Spielt|Play|true", "Markt AT|Buy it|Install|false",
                "Plain|Einfach|Install|false"), rows(moreApps));
        row(moreApps, 0).performClick();
        // The installed app's row launches its launcher activity, while a market app's row opens
        // its market details URI.
        assertEquals(launcher, shadowOf(moreApps).getNextStartedActivity().getComponent());
        row(moreApps, 1).performClick();
        assertEquals("market://details?id=com.example.market", shadowOf(moreApps).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyAppsWhoseIconIsRecordedAndCachedAreListed() throws Exception {
        awaitIcons(4);
        JSONArray apps = new JSONArray(com.umeng.onlineconfig.OnlineConfigAgent.getInstance().getConfigParams(app, "more_apps"));
        // Cache files and preference keys are named by the decimal hashCode of the icon's URL.
        // Deleting the cached file of entry 1 and the recorded key of entry 3 must drop both apps.
        String market = "" + apps.getJSONObject(1).getString("icon").hashCode();
        String plain = "" + apps.getJSONObject(3).getString("icon").hashCode();
        new File(new File(app.getCacheDir(), "more_apps"), market).delete();
        app.getSharedPreferences("more_apps", Context.MODE_PRIVATE).edit().remove(plain).commit();
        MoreAppActivity moreApps = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        // Here no package is installed, so the one remaining app shows Install and is not
        // selected; its icon still loads as a bitmap.
        assertEquals(Arrays.asList("Installiert|Spielt|Install|false"), rows(moreApps));
        assertNotNull(((BitmapDrawable) ((ImageView) row(moreApps, 0).findViewById(R.id.icon)).getDrawable()).getBitmap());

        // An app served without a description ends the list before it, with nothing of it shown.
        apps.getJSONObject(0).remove("descript");
        apps.getJSONObject(0).remove("descript-de-AT");
        // The changed JSON is stored where the online configuration reads its saved "more_apps"
        // value.
        app.getSharedPreferences("onlineconfig_agent_online_setting_" + app.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("more_apps", apps.toString()).commit();
        // With the first app lacking a description, the list is empty.
        assertEquals(new ArrayList<String>(), rows(Robolectric.buildActivity(MoreAppActivity.class).setup().get()));
    }

    /** Waits for the start-up's downloads of the more_apps icons. */
    private void awaitIcons(int count) throws InterruptedException {
        // Polls for at most 200 rounds of 20 ms until the preferences hold the expected number of
        // icon records.
        for (int i = 0; i < 200 && app.getSharedPreferences("more_apps", Context.MODE_PRIVATE).getAll().size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, app.getSharedPreferences("more_apps", Context.MODE_PRIVATE).getAll().size());
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The adapter's pending layout runs first, so the view holder at that position exists.
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(activity, i);
            TextView action = (TextView) row.findViewById(R.id.action);
            // Joins name, description, action text and the action's selected state with "|".
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.description)).getText() + "|" + action.getText() + "|" + action.isSelected());
        }
        return rows;
    }
}
