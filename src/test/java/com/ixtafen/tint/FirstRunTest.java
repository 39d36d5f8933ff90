/*
 * Runs the first start once and checks what it leaves behind. The welcome screen moves on to
 * MainActivity, and the database holds a category row for each config plus a hidden My Work row.
 * Every work gets a lock flag and a low-resolution snapshot path, and the main screen lists the
 * categories in config order.
 */
package com.ixtafen.tint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.ixtafen.ChristmasThemes;
import com.ixtafen.tint.category.CategoryConfig;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.DaoAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunBuildsTheDatabaseAndTheMainScreenListsTheCategoriesInConfigOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        CategoryConfig[] configs = CategoryConfig.loadAll(app);
        assertEquals(6, configs.length);
        CategoryDao categoryDao = DaoAccess.getCategoryDao(app);
        // Seven rows: one for each of the six configs, plus My Work.
        assertEquals(7, categoryDao.count());
        assertFalse(DaoAccess.findMyWorkCategory(categoryDao).isShow());
        categoryDao.getDatabase().close();

        WorkDao workDao = DaoAccess.getWorkDao(app);
        List<String> expectedNames = new ArrayList<>();
        int lockedCount = 0;
        for (CategoryConfig config : configs) {
            expectedNames.add(config.localizedName);
            String[] files = app.getAssets().list("res/" + config.name);
            // The free share is 40% of the folder's files, rounded down; cover.png is counted in
            // that total. For example, 10 files give 4 free works and lock the rest.
            int free = (int) (files.length * 0.4);
            boolean christmas = ChristmasThemes.names.contains(config.name);
            int index = 0;
            for (String file : files) {
                if (file.equals("cover.png")) {
                    continue;
                }
                Work work = workDao.queryBuilder().where(WorkDao.Properties.category.eq(config.name),
                        WorkDao.Properties.patternFileName.eq(file)).unique();
                // Works are counted in asset order with cover.png skipped. Christmas themes are
                // never locked; in other categories, works from position free onward are locked.
                assertEquals(config.name + "/" + file, !christmas && index++ >= free, work.isLock());
                lockedCount += work.isLock() ? 1 : 0;
                assertEquals("res-low/" + config.name + "/" + file, work.getSnapshotPath());
            }
        }
        workDao.getDatabase().close();
        // Across all categories, exactly two works end up locked.
        assertEquals(2, lockedCount);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(expectedNames, Screens.listedNames(main));
    }
}
