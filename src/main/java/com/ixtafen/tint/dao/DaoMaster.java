/*
 * Sets up the version-3 schema of the WORK and CATEGORY tables and hands out DaoSessions over one
 * SQLiteDatabase. The constructor registers both DAO classes, and newSession passes their configs
 * on. The open helpers create the tables on first open, and DevOpenHelper rebuilds them on
 * upgrade.
 */
package com.ixtafen.tint.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        WorkDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        WorkDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
    }

    public static abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            // Kept equal to the version passed to super in the DaoMaster constructor.
            super(context, name, cursorFactory, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version 3");
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in both tables is lost on upgrade, because the tables are dropped before
            // onCreate recreates them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, 3);
        registerDaoClass(WorkDao.class);
        registerDaoClass(CategoryDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, loading the same row twice through one session returns the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
