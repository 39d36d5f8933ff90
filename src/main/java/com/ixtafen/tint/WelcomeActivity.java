/*
 * Runs at launch to bring on-disk data up to the installed version, then hands off to
 * MainActivity. onCreate records open times in AppPrefs and compares the version code saved on the
 * last run with fixed thresholds. From that it sets three flags: copy skin files, rebuild the
 * database from assets, or migrate it. A BackgroundTask does the chosen work off the main thread,
 * saves the new version code, keeps the screen up for at least 800 ms, then opens MainActivity and
 * finishes. Database work uses greenDAO sessions over WorkDatabaseHelper: buildLocalWorks inserts
 * every category and work from assets, while updateDb applies version-gated fixes and then runs
 * syncSkinDb and checkDuplicates.
 */
package com.ixtafen.tint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.ixtafen.ChristmasThemes;
import com.ixtafen.common.util.AndroidUtils;
import com.ixtafen.common.util.ListUtils;
import com.ixtafen.common.util.Logger;
import com.ixtafen.common.util.ResourceConfig;
import com.ixtafen.tint.category.CategoryConfig;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.DaoMaster;
import com.ixtafen.tint.dao.DaoSession;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;
import com.ixtafen.tint.prefs.AppPrefs;
import com.ixtafen.tint.prefs.BackgroundTask;
import com.ixtafen.tint.prefs.DaoAccess;
import com.ixtafen.tint.prefs.NewPrefs;
import com.umeng.onlineconfig.OnlineConfigAgent;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A negative value means no start time was ever stored, so only the first launch writes
        // it. Later launches keep that timestamp, which updateDb uses to measure elapsed time.
        if (AppPrefs.getStartTime(this) < 0) {
            AppPrefs.setStartTime(this, System.currentTimeMillis());
        }
        AppPrefs.setLastOpenTime(this, System.currentTimeMillis());
        AppPrefs.setFiveDayRepeat(this, false);

        // A negative stored code marks a fresh install; any other value is the code the background
        // task wrote on a previous launch. The tests below rise in order, so only the first
        // matching range sets flags. Example: a stored 1450 fails the first three tests and lands
        // in the < 1500 branch, which sets only updateDb.
        int oldVersionCode = AppPrefs.getVersionCode(this);
        boolean copySkin = false;
        boolean copyAssets = false;
        boolean updateDb = false;
        if (oldVersionCode < 0) {
            copyAssets = true;
        } else if (oldVersionCode < 1103) {
            // For codes below 1103, the whole "res" folder under internal files is deleted before
            // the full rebuild. deleteQuietly ignores a missing folder and swallows errors.
            File res = new File(getFilesDir(), "res");
            FileUtils.deleteQuietly(res);
            copyAssets = true;
        } else if (oldVersionCode <= 1300) {
            copyAssets = true;
        } else if (oldVersionCode < 1500) {
            updateDb = true;
        } else if (oldVersionCode < 1550) {
            updateDb = true;
        } else if (oldVersionCode < 1600) {
            copySkin = true;
            updateDb = true;
        } else if (oldVersionCode < 2100) {
            copySkin = true;
            updateDb = true;
            if (!TextUtils.isEmpty("")
                    && (AppPrefs.isBought(this))) {
                AppPrefs.setBooleanPref(this, AndroidUtils.getUnlockCategoryKey(""), true);
            }

        } else if (oldVersionCode >= 2400) {
            if (oldVersionCode < 2620) {
                copySkin = true;
                updateDb = true;
            } else if (oldVersionCode < 2630) {
                copySkin = true;
                updateDb = true;
            } else if (oldVersionCode < 2650) {
                copySkin = true;
                updateDb = true;
            } else if (oldVersionCode < 2660) {
                copySkin = true;
                // copySkin is set either way. updateDb depends on whether ChristmasThemes.indices
                // contains this branch's upper threshold.
                updateDb = ChristmasThemes.indices.contains(2660);
            } else if (oldVersionCode < 2680) {
                copySkin = true;
                updateDb = true;
            } else if (oldVersionCode < 2690) {
                copySkin = true;
                updateDb = ChristmasThemes.indices.contains(2690);
            } else if (oldVersionCode < 2700) {
                copySkin = true;
                updateDb = ChristmasThemes.indices.contains(2700);
            } else if (oldVersionCode < 2740) {
                copySkin = true;
                updateDb = ChristmasThemes.indices.contains(2740);
            } else if (oldVersionCode < 2770) {
                copySkin = true;
                updateDb = ChristmasThemes.indices.contains(2770);
            } else if (oldVersionCode < 2830) {
                copySkin = true;
            }
        } else {
            if (!TextUtils.isEmpty("")
                    && (AppPrefs.isBought(this) ||
                    AppPrefs.getBooleanPref(this, "unlock_category"))) {
                AppPrefs.setBooleanPref(this, AndroidUtils.getUnlockCategoryKey(""), true);
            }
            copySkin = true;
            updateDb = true;
        }
        // Every stored code below 2820, including a fresh install, gets updateDb here. Example: a
        // stored 2655 migrates even if ChristmasThemes.indices lacks 2660. When copyAssets is also
        // set, the background task still runs buildLocalWorks instead of updateDb.
        if (copyAssets || oldVersionCode < 2820) {
            updateDb = true;
        }

        // This also runs on a fresh install, because the stored code is negative there. commit()
        // writes the cleared preferences synchronously on the main thread.
        if (oldVersionCode < AndroidUtils.getVersionCode(this)) {
            // 每次版本更新清下本地缓存
            SharedPreferences onlineConfig = getSharedPreferences("onlineconfig_agent_online_setting_" + getPackageName(), MODE_PRIVATE);
            onlineConfig.edit().clear().commit();
        }

        // Selects the "christmas" skin and asks SkinManager to load resources from this app's own
        // APK path. The callbacks are empty, so the result is not observed here. If the package
        // lookup throws, onCreate returns early and skips the layout, the background task and
        // fetchMoreApps.
        if (copySkin) {
            AppPrefs.setSkin(getApplicationContext(), "christmas");
            PackageManager pManager = getPackageManager();
            PackageInfo pInfo;
            try {
                pInfo = pManager.getPackageInfo(getPackageName(), 0);
                com.zhy.changeskin.SkinManager.getInstance().changeSkin(pInfo.applicationInfo.sourceDir, getPackageName(), new com.zhy.changeskin.callback.ISkinChangingCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }

        }
        setContentView(R.layout.activity_welcome);

        // The progress view is shown only when some upgrade work is pending; otherwise it keeps
        // the layout's own visibility.
        if (copyAssets || updateDb || copySkin) {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
        // The anonymous task can capture only final locals, so the flags are copied here.
        final int finalOldVersionCode = oldVersionCode;
        final boolean finalCopySkin = copySkin;
        final boolean finalCopyAssets = copyAssets;
        final boolean finalUpdateDb = updateDb;
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                long time = SystemClock.elapsedRealtime();
                // Skin files are copied on every launch. With finalCopySkin false, only missing
                // files are written. The new version code is stored before any database step runs.
                copySkinAssets(finalCopySkin);
                AppPrefs.setVersionCode(getApplicationContext(), AndroidUtils.getVersionCode(getApplicationContext()));
                // copyAssets takes priority, so at most one of buildLocalWorks and updateDb runs.
                if (finalCopyAssets) {
                    buildLocalWorks();
                } else if (finalUpdateDb) {
                    updateDb(finalOldVersionCode);
                }
                // Turns the elapsed time into the delay still needed for an 800 ms minimum.
                // Example: work taking 300 ms gives time = 500 and a 500 ms wait; work taking 900
                // ms gives -100 and no wait.
                time = 800 - (SystemClock.elapsedRealtime() - time);
                if (time > 0) {
                    // wait() requires holding the monitor of the object it is called on, here the
                    // task itself. Nothing notifies it, so it returns after the timeout.
                    synchronized (this) {
                        try {
                            wait(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread once doInBackground returns. finish() removes this
                // screen, so Back from MainActivity does not come back to it.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }.execute();

        // Called on the main thread right after the task is started, so it runs while the upgrade
        // work is still in progress.
        fetchMoreApps(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the newer intent so that later getIntent() calls return it instead of the launch
        // intent.
        setIntent(intent);
    }

    /**
     * Proceeds only when a network is connected and the online parameter "more_enable" parses as
     * true. Boolean.parseBoolean returns false for null and for any text other than "true",
     * ignoring case. A non-empty "more_apps" value must be a JSON array; it is wrapped as {"data":
     * [...]} and written over files/more/more.json. If parsing fails, the exception is printed
     * before anything is written.
     */
    private static void fetchMoreApps(Context ctx) {
        if (AndroidUtils.isNetworkConnected(ctx) && Boolean.parseBoolean(OnlineConfigAgent.getInstance().getConfigParams(ctx, "more_enable"))) {
            Context context = ctx.getApplicationContext();
            AppPrefs.getMoreDataVersion(context);
            File moreDir = new File(context.getFilesDir(), "more");
            // mkdir creates a single level, which is enough because the parent is the app's files
            // directory.
            if (!moreDir.exists()) {
                moreDir.mkdir();
            }
            String json = OnlineConfigAgent.getInstance().getConfigParams(ctx, "more_apps");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", new JSONArray(json));
                    FileUtils.writeStringToFile(new File(moreDir, "more.json"), jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.warn("fetch adhoc more no network or disable");
        }
    }

    /**
     * Copies each entry listed under the "skin" asset folder into the top of the files directory
     * under the same name. With forceUpgrade false, existing files are left untouched; with true,
     * every one is overwritten. An IOException on one file is printed and the loop moves on. A
     * failure listing the folder skips all of them.
     */
    private void copySkinAssets(boolean forceUpgrade) {
        try {
            String[] fileNames = getAssets().list("skin");
            for (final String fileName : fileNames) {
                File file = new File(getFilesDir(), fileName);
                if (forceUpgrade || !file.exists()) {
                    String name = "skin" + File.separator + fileName;
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        inputStream = getAssets().open(name);
                        Logger.info("fileName:" + name);
                        outputStream = new FileOutputStream(file);
                        IOUtils.copy(inputStream, outputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // closeQuietly accepts null, which covers the case where opening either
                        // stream threw.
                        IOUtils.closeQuietly(outputStream);
                        IOUtils.closeQuietly(inputStream);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each block below runs only when the stored code is under its threshold, so upgrading from an
     * old version runs every block in order. The method always finishes with syncSkinDb and
     * checkDuplicates. It opens its own session and closes the database at the end.
     */
    private void updateDb(int oldVsersion) {
        final long start = System.currentTimeMillis();
        WorkDatabaseHelper dbHelper = new WorkDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();

        CategoryDao categoryDao = daoSession.getCategoryDao();
        WorkDao workDao = daoSession.getWorkDao();

        Date date = new Date();
        // Removes every work whose pattern file is "free design-00.png". If one of their snapshots
        // is the MyWork cover, the cover is cleared and the category hidden first; the break
        // ensures this update happens once.
        if (oldVsersion < 1550) {
            // delete free design
            Category myWorkCategory = DaoAccess.findMyWorkCategory(categoryDao);
            List<Work> works = workDao.queryBuilder().
                    where(WorkDao.Properties.patternFileName.eq("free design-00.png"))
                    .list();
            for (Work work : works) {
                if (work.getSnapshotPath().equals(myWorkCategory.getCoverPath())) {
                    myWorkCategory.setCoverPath("");
                    myWorkCategory.setShow(false);
                    categoryDao.update(myWorkCategory);
                    break;
                }
            }
            workDao.deleteInTx(works);
        }

        if (oldVsersion < 2400) {  // 旧的解锁机制升级
            List<Work> works = new ArrayList<>();
            Category summer = categoryDao.queryBuilder().
                    where(CategoryDao.Properties.folderName.eq(""))
                    .unique();
            if (summer != null) {
                String folderName = summer.getFolderName();
                boolean lock = !AppPrefs.getBooleanPref(this, AndroidUtils.getUnlockCategoryKey(folderName)) &&
                        !AppPrefs.isCountdownComplete(this);
                if (lock) {
                    List<Work> summerWorks = workDao.queryBuilder().
                            where(WorkDao.Properties.category.eq(folderName)).list();
                    // freeCount is the larger of 40% of the works (rounded down) and one plus the
                    // elapsed time divided by 28800. Example: 10 works and an elapsed value under
                    // 28800 give max(4, 1) = 4, so the first four rows in query order are unlocked
                    // and the rest locked.
                    int freeCount = (int) (summerWorks.size() * .4);
                    long time = System.currentTimeMillis() - AppPrefs.getStartTime(this);
                    int hours = time >= 8 * 3600 ? (int) (time / (8 * 3600)) : 0;
                    hours++;
                    freeCount = Math.max(freeCount, hours);
                    int count = 0;
                    for (Work work : summerWorks) {
                        if (count >= freeCount) {
                            work.setLock(true);
                        } else {
                            work.setLock(false);
                        }
                        count++;
                    }
                    works.addAll(summerWorks);
                }
            }
            Category autumn = categoryDao.queryBuilder().
                    where(CategoryDao.Properties.folderName.eq(""))
                    .unique();
            if (autumn != null) {
                String folderName = autumn.getFolderName();
                // Here the lock decision comes only from isShareLock. With the lock on, the first
                // 40% are unlocked and the rest are locked only when upgrading from below 2000;
                // otherwise their stored flag is kept. With it off, every work is unlocked.
                boolean lock = AppPrefs.isShareLock(this);
                Logger.error("countDown " + AppPrefs.isCountdownComplete(this) + " | shareLock " + AppPrefs.isShareLock(this) + " | lock " + lock);
                List<Work> autumnWorks = workDao.queryBuilder().
                        where(WorkDao.Properties.category.eq(folderName)).list();
                if (lock) {
                    int freeCount = (int) (autumnWorks.size() * .4);
                    Logger.info("freeCount " + freeCount);
                    int count = 0;
                    for (Work work : autumnWorks) {
                        if (count >= freeCount) {
                            if (oldVsersion < 2000) {
                                work.setLock(true);
                            }
                        } else {
                            work.setLock(false);
                        }
                        count++;
                    }
                } else {
                    for (Work work : autumnWorks) {
                        work.setLock(false);
                    }
                }
                works.addAll(autumnWorks);
            }
            // Both category lists are saved in one transaction. The list is empty when neither
            // category was found.
            workDao.updateInTx(works);
            // Deletes the category rows with these two folder names through a SQL delete that
            // leaves any matching entities cached in the session. An exception is printed and the
            // migration carries on.
            String[] hideCategory = new String[] {
                    "com.ixtafen.colorfit.family",
                    "com.ixtafen.colorfit.garden"
            };
            try {
                for (String name : hideCategory) {
                    de.greenrobot.dao.query.DeleteQuery<Category> category = categoryDao.queryBuilder()
                            .where(CategoryDao.Properties.folderName.eq(name))
                            .buildDelete();
                    if (category != null) {
                        category.executeDeleteWithoutDetachingEntities();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For each category other than MyWork, unlocks any locked work among the first 40%
        // (rounded down) of its rows in query order. Example: 12 works give step 4, so indexes 0
        // to 3 are checked. Only the rows that changed are saved.
        if (oldVsersion < 2820) {
            List<Work> works = new ArrayList<>();
            List<Category> list = categoryDao.queryBuilder().where(CategoryDao.Properties.folderName.notEq("MyWork")).list();
            for (Category category : list) {
                List<Work> workList = workDao.queryBuilder().where(WorkDao.Properties.category.eq(category.getFolderName())).list();
                int step = (int) (workList.size() * 0.4);
                for (int i = 0; i < step; i++) {
                    Work work = workList.get(i);
                    if (work.isLock()) {
                        work.setLock(false);
                        works.add(work);
                    }
                }
            }
            workDao.updateInTx(works);
        }

        // These two steps run for every updateDb call, whatever the old version, after the
        // version-specific blocks.
        syncSkinDb(categoryDao, workDao, date);

        checkDuplicates(categoryDao, workDao);

        // Closed only after syncing and de-duplication, because both use DAOs from this session.
        db.close();

        Logger.info("updateDb elapsed:" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Adds any category or work that appears in the assets but is missing from the database, and
     * marks each added item as new in NewPrefs. Existing rows are never updated. All new rows are
     * collected first and inserted in two transactions at the end.
     */
    private void syncSkinDb(CategoryDao categoryDao, WorkDao workDao, Date date) {
        CategoryConfig[] categories = CategoryConfig.loadAll(WelcomeActivity.this);
        List<Category> dbCategories = categoryDao.queryBuilder()
                .where(CategoryDao.Properties.folderName.notEq("MyWork"))
                .list();
        Set<String> dbCategoryFolderNames = ListUtils.newHashSet();
        for (Category category : dbCategories) {
            dbCategoryFolderNames.add(category.getFolderName());
        }
        List<Category> newCategories = ListUtils.newArrayList();
        List<Work> newWorks = ListUtils.newArrayList();
        NewPrefs newFlag = new NewPrefs(this);
        // 判断目录写入数据库
        if (categories.length > dbCategories.size()) {
            for (CategoryConfig categoryConfig : categories) {
                if (!dbCategoryFolderNames.contains(categoryConfig.name)) {
                    // 需要写入的Category
                    dbCategoryFolderNames.remove(categoryConfig.name);
                    Category category = new Category();
                    category.setDisplayName(categoryConfig.localizedName);
                    category.setFolderName(categoryConfig.name);
                    category.setOrder(categoryConfig.order);
                    String parent = ResourceConfig.resFolder + File.separator + categoryConfig.name;
                    category.setCoverPath(parent + File.separator + "cover.png");
                    category.setShow(true);
                    category.setCreatedAt(date);
                    category.setUpdatedAt(date);
                    newCategories.add(category);
                    newFlag.setNewFlag(categoryConfig.name, true);
                    try {
                        String[] fileNames = getAssets().list(parent);
                        // step counts every entry in the folder, including cover.png, while count
                        // advances only for patterns. Example: 11 entries give step 4 (11 × 0.4 =
                        // 4.4), so the first four patterns in listing order stay unlocked.
                        // Categories in ChristmasThemes.names are never locked.
                        int step = (int) (fileNames.length * 0.4);
                        int count = 0;
                        for (String fileName : fileNames) {
                            if (fileName.equalsIgnoreCase("cover.png")) {
                                continue;
                            }
                            // 需要写入的work
                            Work work = new Work();
                            work.setShowInMyWork(true);
                            work.setCategory(categoryConfig.name);
                            work.setCreatedAt(date);
                            work.setUpdatedAt(date);
                            work.setPatternPath(parent + File.separator + fileName);
                            work.setPatternFileName(fileName);
                            if (count >= step && !ChristmasThemes.names.contains(categoryConfig.name)) {
                                work.setLock(true);
                            }
                            // The snapshot path mirrors the pattern's category and file name under
                            // "res-low", while the pattern path sits under
                            // ResourceConfig.resFolder.
                            String filePath = "res-low"
                                    + File.separator + categoryConfig.name + File.separator + fileName;
                            work.setSnapshotPath(filePath);
                            newWorks.add(work);
                            count++;
                            // new
                            newFlag.setNewFlag(fileName, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 判断文件写入数据库
        Set<String> dbWorkFileNames = ListUtils.newHashSet();
        // Loops only over folder names that were already in the database. Categories added above
        // already received all of their works, so they are not scanned again.
        for (String dbCategoryFolderName : dbCategoryFolderNames) {
            List<Work> dbWorks = workDao.queryBuilder()
                    .where(WorkDao.Properties.category.eq(dbCategoryFolderName))
                    .list();
            String parent = ResourceConfig.resFolder + File.separator + dbCategoryFolderName;
            try {
                // 有遗漏的文件
                String[] fileNames = getAssets().list(parent);
                // Subtracting one accounts for cover.png, so missing patterns are looked for only
                // when the folder has more than the rows stored. Example: 13 entries and 10 rows
                // gives 12 > 10, so the scan runs; 11 entries would skip it.
                if (fileNames.length - 1 > dbWorks.size()) {
                    dbWorkFileNames.clear();
                    for (Work dbWork : dbWorks) {
                        dbWorkFileNames.add(dbWork.getPatternFileName());  // 已有文件的图片名称列表
                    }

                    // count covers only the works added in this pass, while step uses the full
                    // folder size. Example: 13 entries give step 5, so up to five newly found
                    // patterns stay unlocked whatever the locks on existing rows.
                    int count = 0;
                    int step = (int) (fileNames.length * 0.4);
                    for (String fileName : fileNames) {
                        if (fileName.equalsIgnoreCase("cover.png") ||
                                dbWorkFileNames.contains(fileName)) {
                            continue;
                        }
                        // 需要写入的work
                        Work work = new Work();
                        work.setShowInMyWork(true);
                        work.setCategory(dbCategoryFolderName);
                        work.setCreatedAt(date);
                        work.setUpdatedAt(date);
                        work.setPatternPath(parent + File.separator + fileName);
                        work.setPatternFileName(fileName);
                        if (count >= step && !ChristmasThemes.names.contains(dbCategoryFolderName)) {
                            work.setLock(true);
                        }
                        String filePath = "res-low"
                                + File.separator + dbCategoryFolderName + File.separator + fileName;
                        work.setSnapshotPath(filePath);
                        newWorks.add(work);
                        count++;
                        // new
                        newFlag.setNewFlag(fileName, true);
                        // The category is flagged as new as well, because it gained at least one
                        // work.
                        newFlag.setNewFlag(dbCategoryFolderName, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (newCategories.size() > 0) {
            categoryDao.insertInTx(newCategories);
        }
        if (newWorks.size() > 0) {
            workDao.insertInTx(newWorks);
        }

        Logger.info("update db newCategory:" + newCategories.size() + ", newWorks:" + newWorks.size());
    }

    /**
     * Deletes rows that repeat a key and keeps the one with the earliest updatedAt. Categories are
     * keyed by folder name. Works outside MyWork with showInMyWork false are keyed by pattern file
     * name. logInfo holds categories scanned, categories deleted, works scanned and works deleted,
     * and stays zero for a group with no repeats.
     */
    private void checkDuplicates(CategoryDao categoryDao, WorkDao workDao) {
        List<Category> cList = categoryDao.queryBuilder().list();
        Set<String> check = new HashSet<>();
        for (Category category : cList) {
            check.add(category.getFolderName());
        }
        int[] logInfo = new int[4];
        // A set smaller than the list means at least one name repeats; only then are the sort and
        // scan done.
        if (cList.size() > check.size()) {
            Collections.sort(cList, new Comparator<Category>() {
                @Override
                public int compare(Category o1, Category o2) {
                    return o1.getUpdatedAt().compareTo(o2.getUpdatedAt());
                }
            });
            check.clear();
            List<Category> delList = new ArrayList<>();
            for (Category category : cList) {
                // add returns false for a name already seen. The list is sorted by ascending
                // updatedAt, and Collections.sort is stable, so the earliest row (or the first in
                // query order on a tie) survives.
                if (!check.add(category.getFolderName())) {
                    delList.add(category);
                }
            }
            if (delList.size() > 0) {
                categoryDao.deleteInTx(delList);
            }
            logInfo[0] = cList.size();
            logInfo[1] = delList.size();
        }

        // The query builder here only combines the two conditions; a second builder runs the
        // query.
        WhereCondition filter = workDao.queryBuilder().and(WorkDao.Properties.showInMyWork.eq(false),
                WorkDao.Properties.category.notEq("MyWork"));
        List<Work> wList = workDao.queryBuilder().where(filter).list();
        check.clear();
        for (Work work : wList) {
            check.add(work.getPatternFileName());
        }
        if (wList.size() > check.size()) {
            Collections.sort(wList, new Comparator<Work>() {
                @Override
                public int compare(Work o1, Work o2) {
                    return o1.getUpdatedAt().compareTo(o2.getUpdatedAt());
                }
            });
            check.clear();
            List<Work> delList = new ArrayList<>();
            for (Work work : wList) {
                if (!check.add(work.getPatternFileName())) {
                    delList.add(work);
                }
            }
            if (delList.size() > 0) {
                workDao.deleteInTx(delList);
            }
            logInfo[2] = wList.size();
            logInfo[3] = delList.size();
        }

        Logger.info("checkDb:" + Arrays.toString(logInfo));
    }

    /**
     * Builds every row from scratch: a MyWork category, one category per CategoryConfig, and one
     * work per asset file except cover.png. Rows are gathered in memory and inserted in two
     * transactions at the end. A folder that cannot be listed still gets its category but no
     * works.
     */
    private void buildLocalWorks() {
        WorkDatabaseHelper dbHelper = new WorkDatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();

        CategoryDao categoryDao = daoSession.getCategoryDao();
        WorkDao workDao = daoSession.getWorkDao();

        List<Category> categories = ListUtils.newArrayList();
        List<Work> works = ListUtils.newArrayList();

        // 必须有My work
        Category myWorkCategory = new Category();
        myWorkCategory.setOrder(-1000000);
        myWorkCategory.setDisplayName(getString(R.string.my_work));
        myWorkCategory.setFolderName("MyWork");
        String lastPath = AppPrefs.getLastWorkPath(this);
        // The last work path is used only if it names a file that still exists. It becomes the
        // shown cover, and the pref is cleared so the next rebuild does not reuse it. Otherwise
        // show and cover keep the Category defaults.
        if (!TextUtils.isEmpty(lastPath) &&
                new File(lastPath).exists()) {
            myWorkCategory.setShow(true);
            myWorkCategory.setCoverPath(lastPath);
            AppPrefs.setLastWorkPath(this, "");
        }
        Date date = new Date();
        myWorkCategory.setCreatedAt(date);
        myWorkCategory.setUpdatedAt(date);
        myWorkCategory.setMyWork(true);
        categories.add(myWorkCategory);

        CategoryConfig[] configList = CategoryConfig.loadAll(this);
        // Only the counts are compared: the flag is true when the number of configured categories
        // equals the size of ChristmasThemes.names.
        AppPrefs.setNoVip(this, configList.length == ChristmasThemes.names.size());
        for (CategoryConfig categoryConfig : configList) {
            // 写入category
            Category category = new Category();
            category.setDisplayName(categoryConfig.localizedName);
            category.setFolderName(categoryConfig.name);
            category.setOrder(categoryConfig.order);
            String parent = ResourceConfig.resFolder + File.separator + categoryConfig.name;
            category.setCoverPath(parent + File.separator + "cover.png");
            category.setShow(true);
            category.setCreatedAt(date);
            category.setUpdatedAt(date);
            categories.add(category);

            // works
            try {
                String[] fileNames = getAssets().list(parent);
                int count = 0;
                int step = (int) (fileNames.length * 0.4);
                for (String fileName : fileNames) {
                    if (fileName.equalsIgnoreCase("cover.png")) {
                        continue;
                    }
                    Work work = new Work();
                    work.setShowInMyWork(true);
                    work.setCategory(categoryConfig.name);
                    work.setCreatedAt(date);
                    work.setUpdatedAt(date);
                    work.setPatternPath(parent + File.separator + fileName);
                    work.setPatternFileName(fileName);
                    // Skipping cover.png does not advance count, but step includes it. Example: 21
                    // entries give step 8 (8.4 rounded down), so the first eight patterns in
                    // listing order stay unlocked. Categories in ChristmasThemes.names are never
                    // locked.
                    if (count >= step && !ChristmasThemes.names.contains(categoryConfig.name)) {
                        work.setLock(true);
                    }
                    String filePath = "res-low"
                            + File.separator + categoryConfig.name + File.separator + fileName;
                    work.setSnapshotPath(filePath);
                    works.add(work);
                    count++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // 写入数据库
        categoryDao.insertInTx(categories);
        // Works point to their category by folder-name string rather than by row id, so the two
        // inserts need no ids from each other.
        workDao.insertInTx(works);

        // Closes the database this method opened, after both inserts.
        db.close();
    }
}
