/*
 * Maps Work objects to the fourteen-column WORK SQLite table for greenDAO. The Properties ordinals
 * fix the column order, and createTable, bindValues and both readEntity methods follow it, so
 * adding or moving a column means changing all four. The id, PAINT_PATH and THUMB_PATH are the
 * only values that may be null. Booleans are stored as 0 or 1 and the two dates as epoch
 * milliseconds.
 */
package com.ixtafen.tint.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class WorkDao extends AbstractDao<Work, Long> {

    public static final String TABLENAME = "WORK";

    /**
     * Ordinal n is cursor offset n and bind position n+1. For example, category has ordinal 7, is
     * bound at 8, and is read from offset + 7.
     */
    public static class Properties {
        public final static Property
                id = new Property(0, Long.class, "id", true, "_id"),
                patternPath = new Property(1, String.class, "patternPath", false, "PATTERN_PATH"),
                paintPath = new Property(2, String.class, "paintPath", false, "PAINT_PATH"),
                snapshotPath = new Property(3, String.class, "snapshotPath", false, "SNAPSHOT_PATH"),
                thumbPath = new Property(4, String.class, "thumbPath", false, "THUMB_PATH"),
                hasModified = new Property(5, boolean.class, "hasModified", false, "HAS_MODIFIED"),
                showInMyWork = new Property(6, boolean.class, "showInMyWork", false, "SHOW_IN_MY_WORK"),
                category = new Property(7, String.class, "category", false, "CATEGORY"),
                patternFileName = new Property(8, String.class, "patternFileName", false, "PATTERN_FILE_NAME"),
                show = new Property(9, boolean.class, "show", false, "SHOW"),
                lock = new Property(10, boolean.class, "lock", false, "LOCK"),
                dbVersion = new Property(11, int.class, "dbVersion", false, "DB_VERSION"),
                createdAt = new Property(12, Date.class, "createdAt", false, "CREATED_AT"),
                updatedAt = new Property(13, Date.class, "updatedAt", false, "UPDATED_AT");
    }


    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists is an SQL error;
        // DaoMaster's onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WORK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PATTERN_PATH\" TEXT NOT NULL ," +
                "\"PAINT_PATH\" TEXT," +
                "\"SNAPSHOT_PATH\" TEXT NOT NULL ," +
                "\"THUMB_PATH\" TEXT," +
                "\"HAS_MODIFIED\" INTEGER NOT NULL ," +
                "\"SHOW_IN_MY_WORK\" INTEGER NOT NULL ," +
                "\"CATEGORY\" TEXT NOT NULL ," +
                "\"PATTERN_FILE_NAME\" TEXT NOT NULL ," +
                "\"SHOW\" INTEGER NOT NULL ," +
                "\"LOCK\" INTEGER NOT NULL ," +
                "\"DB_VERSION\" INTEGER NOT NULL ," +
                "\"CREATED_AT\" INTEGER NOT NULL ," +
                "\"UPDATED_AT\" INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Work entity) {
        // Clearing matters because the two optional paths are skipped when null. Without it, a
        // reused statement would keep the last entity's path in those slots.
        stmt.clearBindings();

        Long id = entity.getId();
        // An unbound id lets AUTOINCREMENT choose the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Pattern path, snapshot path, category and pattern file name map to NOT NULL columns and
        // must be non-null.
        stmt.bindString(2, entity.getPatternPath());

        String paintPath = entity.getPaintPath();
        if (paintPath != null) {
            stmt.bindString(3, paintPath);
        }
        stmt.bindString(4, entity.getSnapshotPath());

        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(5, thumbPath);
        }
        // Each boolean is written as 1 or 0 and read back as true for any nonzero value.
        stmt.bindLong(6, entity.isHasModified() ? 1L : 0L);
        stmt.bindLong(7, entity.isShowInMyWork() ? 1L : 0L);
        stmt.bindString(8, entity.getCategory());
        stmt.bindString(9, entity.getPatternFileName());
        stmt.bindLong(10, entity.isShow() ? 1L : 0L);
        stmt.bindLong(11, entity.isLock() ? 1L : 0L);
        // The int widens to a long for binding, and readEntity reads it back with getInt.
        stmt.bindLong(12, entity.getDbVersion());
        // Both dates must be non-null. Each is stored as its millisecond value and rebuilt with
        // new Date on read.
        stmt.bindLong(13, entity.getCreatedAt().getTime());
        stmt.bindLong(14, entity.getUpdatedAt().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Work readEntity(Cursor cursor, int offset) {
        // Arguments follow the Work constructor, which takes columns in ordinal order. offset
        // shifts every index, so with offset 0 the pattern path is column 1.
        Work entity = new Work(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getShort(offset + 6) != 0,
                cursor.getString(offset + 7),
                cursor.getString(offset + 8),
                cursor.getShort(offset + 9) != 0,
                cursor.getShort(offset + 10) != 0,
                cursor.getInt(offset + 11),
                new Date(cursor.getLong(offset + 12)),
                new Date(cursor.getLong(offset + 13))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Work entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatternPath(cursor.getString(offset + 1));
        entity.setPaintPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSnapshotPath(cursor.getString(offset + 3));
        entity.setThumbPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasModified(cursor.getShort(offset + 5) != 0);
        entity.setShowInMyWork(cursor.getShort(offset + 6) != 0);
        entity.setCategory(cursor.getString(offset + 7));
        entity.setPatternFileName(cursor.getString(offset + 8));
        entity.setShow(cursor.getShort(offset + 9) != 0);
        entity.setLock(cursor.getShort(offset + 10) != 0);
        entity.setDbVersion(cursor.getInt(offset + 11));
        entity.setCreatedAt(new Date(cursor.getLong(offset + 12)));
        entity.setUpdatedAt(new Date(cursor.getLong(offset + 13)));
    }

    @Override
    protected Long updateKeyAfterInsert(Work entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Work entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
