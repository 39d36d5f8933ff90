/*
 * Maps Category objects to the CATEGORY SQLite table for greenDAO. Properties numbers the ten
 * columns. createTable declares them in that order, bindValues writes an entity into statement
 * positions 1 to 10, and the readEntity methods read the cursor from offset onward in the same
 * order, so all four must change together. Booleans are stored as 0 or 1 and dates as epoch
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

public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Each property's ordinal is its column offset in a cursor and one less than its bind
     * position. Query builders take these, as in CategoryDao.Properties.folderName.eq(name).
     */
    public static class Properties {
        public final static Property
                id = new Property(0, Long.class, "id", true, "_id"),
                displayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME"),
                folderName = new Property(2, String.class, "folderName", false, "FOLDER_NAME"),
                order = new Property(3, int.class, "order", false, "ORDER"),
                coverPath = new Property(4, String.class, "coverPath", false, "COVER_PATH"),
                isMyWork = new Property(5, boolean.class, "isMyWork", false, "IS_MY_WORK"),
                lock = new Property(6, boolean.class, "lock", false, "LOCK"),
                show = new Property(7, boolean.class, "show", false, "SHOW"),
                createdAt = new Property(8, Date.class, "createdAt", false, "CREATED_AT"),
                updatedAt = new Property(9, Date.class, "updatedAt", false, "UPDATED_AT");
    }


    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster passes false on create, so calling this on an existing table is an SQL error;
        // true turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"DISPLAY_NAME\" TEXT NOT NULL ," +
                "\"FOLDER_NAME\" TEXT NOT NULL ," +
                "\"ORDER\" INTEGER NOT NULL ," +
                "\"COVER_PATH\" TEXT," +
                "\"IS_MY_WORK\" INTEGER NOT NULL ," +
                "\"LOCK\" INTEGER NOT NULL ," +
                "\"SHOW\" INTEGER NOT NULL ," +
                "\"CREATED_AT\" INTEGER NOT NULL ," +
                "\"UPDATED_AT\" INTEGER NOT NULL );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // Statements are reused between entities, and null optional values are skipped rather than
        // bound. Clearing first makes a skipped slot read as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so AUTOINCREMENT assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getDisplayName());
        stmt.bindString(3, entity.getFolderName());
        stmt.bindLong(4, entity.getOrder());

        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(5, coverPath);
        }
        // true is written as 1 and false as 0, and readEntity turns any nonzero value back into
        // true.
        stmt.bindLong(6, entity.isMyWork() ? 1L : 0L);
        stmt.bindLong(7, entity.isLock() ? 1L : 0L);
        stmt.bindLong(8, entity.isShow() ? 1L : 0L);
        // Throws if either date is null. For example, a date at epoch millisecond 1000 is stored
        // as the integer 1000.
        stmt.bindLong(9, entity.getCreatedAt().getTime());
        stmt.bindLong(10, entity.getUpdatedAt().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 3, the id is read
        // from column 3 and the folder name from column 5.
        Category entity = new Category(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getShort(offset + 6) != 0,
                cursor.getShort(offset + 7) != 0,
                new Date(cursor.getLong(offset + 8)),
                new Date(cursor.getLong(offset + 9))
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Category has no lock setter, so LOCK is not read back here.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayName(cursor.getString(offset + 1));
        entity.setFolderName(cursor.getString(offset + 2));
        entity.setOrder(cursor.getInt(offset + 3));
        entity.setCoverPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMyWork(cursor.getShort(offset + 5) != 0);
        entity.setShow(cursor.getShort(offset + 7) != 0);
        entity.setCreatedAt(new Date(cursor.getLong(offset + 8)));
        entity.setUpdatedAt(new Date(cursor.getLong(offset + 9)));
    }

    @Override
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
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
