/*
 * Reminder tests set the last open time in AppPrefs, send the boot broadcast, and read the alarm
 * it scheduled. The alarm's pending intent then starts NotifyService, which posts the
 * notification. Upgrade tests prepare files, an old database or altered rows together with a lower
 * stored version code, then start WelcomeActivity. They check the rows, categories, new flags and
 * preferences it leaves behind. Each direct DAO use closes its database before the app runs again.
 */
package com.ixtafen.tint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.DaoAccess;
import com.ixtafen.tint.prefs.NewPrefs;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Reminder notifications (boot broadcast, alarm, service) and the database upgrades at start. */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndUpgradesTest {

    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootSchedulesTheReminderWhoseServicePostsANotificationOpeningWelcome() throws Exception {
        // Two whole days and an hour since the last open select the day-2 reminder.
        AppPrefs.setLastOpenTime(app, System.currentTimeMillis() - 2 * DAY - HOUR);
        ScheduledAlarm alarm = alarmAfterBoot();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Day-2 reminders fire today at 20:00:00 as an RTC wakeup alarm.
        assertAt(alarm, 20, 0);
        // Firing the alarm starts NotifyService, which is captured instead of run.
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());

        // Runs the service with the captured intent. The notification it posts has id 1.
        Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals(app.getString(R.string.day2_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.day2_content), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens WelcomeActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void reminderTextAndTimeFollowTheWholeDaysSinceTheLastOpen() {
        // A last open time of -1 schedules no reminder.
        AppPrefs.setLastOpenTime(app, -1);
        assertNull(alarmAfterBoot());

        long now = System.currentTimeMillis();
        // 23 hours since the last open is less than a whole day. This gives the day-1 texts at
        // about six hours from now, within one minute.
        AppPrefs.setLastOpenTime(app, now - DAY + HOUR);
        ScheduledAlarm alarm = alarmAfterBoot();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 6 * HOUR) < 60_000);
        assertTexts(alarm, R.string.day1_title, R.string.day1_content);

        // Three and four whole days both give the day-3 texts at 18:30.
        for (int days : new int[]{3, 4}) {
            AppPrefs.setLastOpenTime(app, System.currentTimeMillis() - days * DAY - HOUR);
            alarm = alarmAfterBoot();
            assertAt(alarm, 18, 30);
            assertTexts(alarm, R.string.day3_title, R.string.day3_content);
        }

        // Six days give the day-5 texts at 18:30.
        AppPrefs.setLastOpenTime(app, System.currentTimeMillis() - 6 * DAY);
        alarm = alarmAfterBoot();
        assertAt(alarm, 18, 30);
        assertTexts(alarm, R.string.day5_title, R.string.day5_content);
        // That boot also resets the last open time to now.
        assertTrue(System.currentTimeMillis() - AppPrefs.getLastOpenTime(app) < 60_000);

        // With five-day repeat on, two days schedule nothing, while five days and an hour give the
        // day-5 texts.
        AppPrefs.setFiveDayRepeat(app, true);
        AppPrefs.setLastOpenTime(app, System.currentTimeMillis() - 2 * DAY - HOUR);
        assertNull(alarmAfterBoot());
        AppPrefs.setLastOpenTime(app, System.currentTimeMillis() - 5 * DAY - HOUR);
        assertTexts(alarmAfterBoot(), R.string.day5_title, R.string.day5_content);

        // An empty title, or a service started with no texts, posts no notification.
        Robolectric.buildService(NotifyService.class, NotifyService.newIntent(app, "", "text"))
                .create().startCommand(0, 1);
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 2);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void oldMyWorkTableArrivesInMyWorkWhenTheAppStarts() throws Exception {
        // Old painted files in files/snapshot: one named by folder path, one as
        // name@category@number.
        File old = new File(app.getFilesDir(), "snapshot");
        File plain = new File(old, "Animals/Animals-01.png");
        File marked = new File(old, "Gift-02@Gift@1450000000");
        FileUtils.writeStringToFile(plain, "painted animals");
        FileUtils.writeStringToFile(marked, "painted gift");
        File path = app.getDatabasePath("MyWork");
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE MY_WORK (_id INTEGER PRIMARY KEY, name TEXT, type INTEGER)");
        // The third row names a file that does not exist and is marked only by an @ category.
        Object[][] rows = {{plain.getPath(), 0}, {marked.getPath(), 1}, {old.getPath() + "/broken@Gift", 1}};
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO MY_WORK (name, type) VALUES (?, ?)", row);
        }
        // An old database version plus an old stored version code make the start run the
        // migration.
        db.setVersion(1);
        db.close();
        AppPrefs.setVersionCode(app, 1200);

        // Waits for WelcomeActivity to start its next screen, by which time the migration is done.
        Intent next = Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        WorkDao workDao = DaoAccess.getWorkDao(app);
        List<Work> mine = workDao.queryBuilder().where(WorkDao.Properties.category.eq("MyWork"))
                .orderAsc(WorkDao.Properties.id).list();
        long all = workDao.count();
        workDao.getDatabase().close();
        // Only the two rows with real files arrive; the broken row is dropped.
        assertEquals(2, mine.size());
        // The 18 works of the built database plus the two migrated copies.
        assertEquals(18 + 2, all);
        String[][] expected = {{"res/Animals/Animals-01.png", "painted animals"}, {"res/Gift/Gift-02.png", "painted gift"}};
        for (int i = 0; i < 2; i++) {
            Work work = mine.get(i);
            assertEquals(expected[i][0], work.getPatternPath());
            // The painting path is the old path with "snapshot" replaced by "png", for example
            // files/snapshot/Animals/Animals-01.png becomes files/png/Animals/Animals-01.png.
            assertEquals(((String) rows[i][0]).replace("snapshot", "png"), work.getPaintPath());
            assertTrue(work.isHasModified() && work.isShow());
            // Each snapshot file holds the old file's content.
            assertEquals(expected[i][1], FileUtils.readFileToString(new File(work.getSnapshotPath())));
        }
        CategoryDao categoryDao = DaoAccess.getCategoryDao(app);
        Category myWork = DaoAccess.findMyWorkCategory(categoryDao);
        categoryDao.getDatabase().close();
        assertTrue(myWork.isShow());
        // The category cover is the snapshot of the last migrated work.
        assertEquals(mine.get(1).getSnapshotPath(), myWork.getCoverPath());
        // MainActivity started with the intent WelcomeActivity sent lists My Work first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.my_work), Screens.listedNames(main).get(0));
    }

    @Test
    public void olderVersionStartUpdatesTheBuiltDatabaseInsteadOfRebuildingIt() throws Exception {
        // The first start builds the database that the rest of this test alters.
        Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        WorkDao workDao = DaoAccess.getWorkDao(app);
        Work animals1 = find(workDao, "Animals-01.png");
        animals1.setLock(true);
        workDao.update(animals1);
        long giftId = find(workDao, "Gift-01.png").getId();
        // Removes Gift-03 and the whole Winter collection, both works and category. The upgrade
        // must bring them back.
        workDao.delete(find(workDao, "Gift-03.png"));
        workDao.queryBuilder().where(WorkDao.Properties.category.eq("Winter")).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        Date older = new Date(System.currentTimeMillis() - DAY);
        // Two rows for the same Santa-Claus picture, one dated now and one a day back.
        for (Date date : new Date[]{new Date(), older}) {
            workDao.insert(new Work(null, "res/Santa-Claus/Santa-Claus-02.png", null,
                    "res-low/Santa-Claus/Santa-Claus-02.png", null, false, false, "Santa-Claus",
                    "Santa-Claus-02.png", false, false, 0, date, date));
        }
        workDao.getDatabase().close();
        CategoryDao categoryDao = DaoAccess.getCategoryDao(app);
        categoryDao.queryBuilder().where(CategoryDao.Properties.folderName.eq("Winter")).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        categoryDao.getDatabase().close();
        // Online settings the upgrade must clear.
        SharedPreferences online = app.getSharedPreferences("onlineconfig_agent_online_setting_"
                + app.getPackageName(), Context.MODE_PRIVATE);
        online.edit().putString("ad_enable", "true").commit();
        // An older stored version code makes the next start upgrade the existing database.
        AppPrefs.setVersionCode(app, 2700);

        Screens.awaitStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(online.getAll().isEmpty());
        // The upgrade stores the running app's version code.
        assertEquals(AndroidUtils.getVersionCode(app), AppPrefs.getVersionCode(app));
        categoryDao = DaoAccess.getCategoryDao(app);
        // Winter is back, giving 7 categories.
        assertEquals(7, categoryDao.count());
        assertEquals(1, categoryDao.queryBuilder().where(CategoryDao.Properties.folderName.eq("Winter")).count());
        categoryDao.getDatabase().close();
        workDao = DaoAccess.getWorkDao(app);
        // The lock set above is cleared again.
        assertFalse(find(workDao, "Animals-01.png").isLock());
        // Gift-01 keeps its id, so the existing row was updated rather than rebuilt.
        assertEquals(giftId, (long) find(workDao, "Gift-01.png").getId());
        assertEquals(3, workDao.queryBuilder().where(WorkDao.Properties.category.eq("Winter")).count());
        // Of the two Santa-Claus rows, only the one dated a day back is left with showInMyWork
        // false.
        assertEquals(older, workDao.queryBuilder().where(WorkDao.Properties.showInMyWork.eq(false)).unique().getUpdatedAt());
        // The 18 built works plus that one remaining Santa-Claus row.
        assertEquals(18 + 1, workDao.count());
        workDao.getDatabase().close();
        NewPrefs flags = new NewPrefs(app);
        // Restored items are flagged new: the Winter collection, Gift-03 and its Gift category.
        // Animals, whose work was only locked, is not.
        assertTrue(flags.getNewFlag("Winter") && flags.getNewFlag("Gift-03.png") && flags.getNewFlag("Gift"));
        assertFalse(flags.getNewFlag("Animals"));
    }

    /**
     * Finds the row for a picture file among rows with showInMyWork true. unique() expects at most
     * one match.
     */
    private static Work find(WorkDao dao, String file) {
        return dao.queryBuilder().where(WorkDao.Properties.patternFileName.eq(file),
                WorkDao.Properties.showInMyWork.eq(true)).unique();
    }

    /** Sends the boot broadcast; the alarm it set, or null. */
    private ScheduledAlarm alarmAfterBoot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot receiver before the alarm manager is read.
        shadowOf(getMainLooper()).idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Checks the texts the alarm's service intent carries, then lets its pending intent go. */
    private void assertTexts(ScheduledAlarm alarm, int title, int content) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(app.getString(title), intent.getStringExtra("EXTRA_TITLE"));
        assertEquals(app.getString(content), intent.getStringExtra("EXTRA_CONTENT"));
        alarm.operation.cancel();
    }

    private static void assertAt(ScheduledAlarm alarm, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar today = Calendar.getInstance();
        // The alarm must fire today at the given hour and minute, exactly on second 0.
        assertArrayEquals(new int[]{today.get(Calendar.DAY_OF_YEAR), hour, minute, 0},
                new int[]{at.get(Calendar.DAY_OF_YEAR), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
                        at.get(Calendar.SECOND)});
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
