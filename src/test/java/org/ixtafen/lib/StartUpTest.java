/*
 * Robolectric tests of the app's startup against the ad answer that Served writes. The first test
 * starts Served.Full and checks the stored params. It then advances the main looper so the
 * native-entry poll runs, waits for the icon downloads and checks the featured apps, the cached
 * icons and the stored weights. The other tests start the default app with no answer, or serve a
 * table of param cases. Params are read back through OnlineConfigAgent, and Served.reset after
 * each test clears the static state.
 */
package org.ixtafen.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixtafen.tint.MainActivity;
import com.ixtafen.tint.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.ixtafen.lib.bean.AppInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forget() {
        Served.reset();
    }

    @Test
    @Config(application = Served.Full.class)
    public void startUpAppliesTheServedParamsAndThePollTurnsNativeEntriesIntoFeaturedApps() throws Exception {
        // The package is installed after startup but before the poll runs, so the poll can drop
        // this package's native entry.
        install(app, "com.example.installed");
        assertTrue(Fresco.hasBeenInitialized());
        // fetchOnlineParams in App.onCreate: ad_enable false, but this version is below 2831, so ads stay on
        assertTrue(AppAgent.hasMoreApps());
        assertEquals("true", param("more_enable"));
        assertEquals("false", param("inpush"));
        assertEquals("2900", param("new_version_code"));
        assertEquals("30", param("discount"));
        assertEquals(4, new JSONArray(param("more_apps")).length());

        MoreInformation fromParams = AppAgent.getMoreApps();
        // Moving the main looper's clock 500 ms lets the scheduled poll run. The poll replaces the
        // MoreInformation built from the params with a new object, so object identity shows that
        // it ran.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        MoreInformation more = AppAgent.getMoreApps();
        assertFalse(more == fromParams);
        // Icons download off the main thread, so the test waits up to 200 times 20 ms, about 4 s,
        // for both apps to arrive.
        for (int i = 0; i < 200 && more.data.size() < 2; i++) {
            Thread.sleep(20);
        }
        // installed and negative-weight entries are dropped; icons arrive in download order
        assertEquals(new HashSet<>(listOf("com.example.heavy", "com.example.light")), new HashSet<>(packages(more)));
        for (String name : new String[]{"heavy", "light"}) {
            String url = new File(app.getFilesDir(), "served/" + name + ".png").toURI().toString();
            // The cached icon and its flag in the feature_app preferences are both keyed by the
            // decimal hashCode of the icon's file: URL.
            File cached = new File(app.getCacheDir(), "" + url.hashCode());
            assertArrayEquals(FileUtils.readFileToByteArray(new File(new URI(url))), FileUtils.readFileToByteArray(cached));
            assertTrue(app.getSharedPreferences("feature_app", Context.MODE_PRIVATE).getBoolean("" + url.hashCode(), false));
        }

        // a later poll finds the icons cached: all apps at once, and their weights stored heaviest first
        assertTrue(AppAgent.fetchMore(app));
        assertEquals(listOf("com.example.heavy", "com.example.light"), packages(AppAgent.getMoreApps()));
        // Compared as an exact string, so key order and number format are checked too; light's
        // served weight 0 appears as 1.
        assertEquals("[{\"package\":\"com.example.heavy\",\"weight\":5},{\"package\":\"com.example.light\",\"weight\":1}]",
                param("weight"));
    }

    @Test
    public void withoutAnAnswerNothingIsServedAndTheMainScreenHidesMoreApps() {
        // This test has no @Config, so no answer file exists; three seconds of looper time let any
        // scheduled poll run, and it finds nothing to store.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(AppAgent.getMoreApps());
        assertFalse(AppAgent.hasMoreApps());
        assertEquals("", param("weight"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.more).getVisibility());
    }

    @Test
    public void onlineParamsTurnAdsOnOrOffAndFlagsAreStoredAndedWithThem() throws Exception {
        String feature = Served.feature(app);
        // c[4] says whether ads end up on, and c[5] gives the stored more_enable/native_ad_on. The
        // rows place the version threshold between 2830 and 2831 (2831 turns ads on, 2830 does
        // not). They also show that ad_enable is read case-insensitively and that a non-numeric
        // threshold is ignored. Stored more_enable is false whenever ads are off, while an empty
        // native_ad_on is stored as true.
        String[][] cases = {
                // ad_enable, show_all_ad_bellow_version_code, more_enable, native_ad_on -> ads on, stored flags
                {"true", "", "true", "true", "true", "true/true"},
                {"false", "", "true", "", "false", "false/true"},
                {"TRUE", "2830", "true", "false", "true", "true/false"},
                {"false", "2830", "true", "true", "false", "false/false"},
                {"false", "2831", "true", "true", "true", "true/true"},
                {"false", "x", "true", "true", "false", "false/false"},
        };
        for (String[] c : cases) {
            // Every case keeps feature_app, because an answer without it leaves the stored params
            // as they were.
            Served.serve(app, new JSONObject().put("params", new JSONObject().put("ad_enable", c[0])
                    .put("show_all_ad_bellow_version_code", c[1]).put("more_enable", c[2]).put("native_ad_on", c[3])
                    .put("feature_app", feature)).toString());
            String message = String.join(",", c);
            assertEquals(message, Boolean.parseBoolean(c[4]), AppAgent.hasMoreApps());
            assertEquals(message, c[5], param("more_enable") + "/" + param("native_ad_on"));
        }
        // without feature_app the featured apps and the stored params stay as they were
        MoreInformation more = AppAgent.getMoreApps();
        // The last row left ads off and more_enable stored as false; this answer turns ads back on
        // but keeps more_enable "false" and the same MoreInformation object.
        Served.serve(app, "{\"params\":{\"ad_enable\":\"true\",\"more_enable\":\"true\"}}");
        assertSame(more, AppAgent.getMoreApps());
        assertTrue(AppAgent.hasMoreApps());
        assertEquals("false", param("more_enable"));
    }

    private String param(String key) {
        // Reads what the app stored in OnlineConfigAgent, not the SDK's answer file, so it shows
        // the flags after the app has combined them.
        return OnlineConfigAgent.getInstance().getConfigParams(app, key);
    }

    static void install(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // After this call, the shadow package manager reports pkg as installed to the app's
        // package lookups.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    private static List<String> packages(MoreInformation more) {
        List<String> list = new ArrayList<>();
        // Only column 0's apps, in their order; the ordered check after fetchMore relies on that
        // order.
        for (AppInfo info : more.getColumnData(0)) {
            list.add(info.getAppIdentify());
        }
        return list;
    }
}
