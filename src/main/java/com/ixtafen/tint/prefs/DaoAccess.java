/*
 * Opens the work database through WorkDatabaseHelper and builds a fresh DaoMaster and session on
 * each call to get a DAO. The find methods run single-row lookups by id or by folder name.
 */
package com.ixtafen.tint.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.tint.WorkDatabaseHelper;
import com.ixtafen.tint.dao.Category;
import com.ixtafen.tint.dao.CategoryDao;
import com.ixtafen.tint.dao.DaoMaster;
import com.ixtafen.tint.dao.Work;
import com.ixtafen.tint.dao.WorkDao;

public class DaoAccess {

    /**
     * Opens a new connection on each call and leaves it open, so the caller closes it through
     * getDatabase().close(), as findWork does.
     */
    public static WorkDao getWorkDao(Context context) {
        SQLiteDatabase db = new WorkDatabaseHelper(context).getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession().getWorkDao();
    }

    public static CategoryDao getCategoryDao(Context context) {
        SQLiteDatabase db = new WorkDatabaseHelper(context).getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession().getCategoryDao();
    }

    public static Work findWork(Context context, long id) {
        Work work;
        WorkDao dao = getWorkDao(context);
        work = dao.queryBuilder().where(WorkDao.Properties.id.eq(id)).unique();
        // Closed only after unique() has already loaded the row.
        dao.getDatabase().close();
        return work;
    }

    public static Category findCategory(Context context, String folderName) {
        Category category;
        CategoryDao dao = getCategoryDao(context);
        category = dao.queryBuilder().where(CategoryDao.Properties.folderName.eq(folderName)).unique();
        dao.getDatabase().close();
        return category;
    }

    /**
     * Uses the caller's DAO and leaves its database open, so the caller keeps ownership.
     */
    public static Category findMyWorkCategory(CategoryDao dao) {
        return dao.queryBuilder().where(CategoryDao.Properties.folderName.eq("MyWork")).unique();
    }
}
