/*
 * Maps LanCache objects to rows of the lan SQLite table through greenDAO's AbstractDao, keyed by
 * the text PATH column. createTable and dropTable manage the table, bindValues writes an entity's
 * six fields into a statement, and readEntity and readKey rebuild an entity or key from a cursor
 * row. Property ordinal n, cursor position offset+n and bind index n+1 all name the same column,
 * so a column change must be made in each method together.
 */
package com.bo.fotoo.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import model.DaoSession;
import model.LanCache;

/**
 * DAO for table "lan".
*/
public class LanCacheDao extends AbstractDao<LanCache, String> {

    public static final String TABLENAME = "lan";

    /**
     * Properties of entity LanCache, for referencing column names.
     */
    public static class Properties {
        /**
         * Path is the primary key, so the path string itself identifies a row; ordinals 0 to 5
         * follow the table's column order.
         */
        public final static Property Path = new Property(0, String.class, "path", true, "PATH");
        public final static Property Cache = new Property(1, String.class, "cache", false, "CACHE");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Deleted = new Property(3, boolean.class, "deleted", false, "DELETED");
        public final static Property Indexed = new Property(4, boolean.class, "indexed", false, "INDEXED");
        public final static Property Displayed = new Property(5, boolean.class, "displayed", false, "DISPLAYED");
    }


    public LanCacheDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "lan", so
        // repeating the call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"lan\" (" +
                "\"PATH\" TEXT PRIMARY KEY NOT NULL ," + // 0: path
                "\"CACHE\" TEXT," + // 1: cache
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"DELETED\" INTEGER NOT NULL ," + // 3: deleted
                "\"INDEXED\" INTEGER NOT NULL ," + // 4: indexed
                "\"DISPLAYED\" INTEGER NOT NULL );"); // 5: displayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lan\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LanCache entity) {
        // Clearing is needed because a null path or cache is skipped, which leaves that index as
        // SQL NULL instead of a value from an earlier bind.
        stmt.clearBindings();
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(2, cache);
        }
        stmt.bindLong(3, entity.getTime());
        // deleted, indexed and displayed are stored as 1 or 0, e.g. indexed false binds 0L at
        // index 5.
        stmt.bindLong(4, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(5, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(6, entity.isDisplayed() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LanCache entity) {
        // Mirror of the SQLiteStatement overload for greenDAO's DatabaseStatement; both must be
        // kept in step.
        stmt.clearBindings();
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(2, cache);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(5, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(6, entity.isDisplayed() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // PATH is the first column, so the key is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
 
    @Override
    public String getKey(LanCache entity) {
        if(entity != null) {
            // The key is the path; a null entity gives null.
            return entity.getPath();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public LanCache readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in table order; cache keeps NULL as null, and the
        // booleans come back true for any nonzero stored value.
        LanCache entity = new LanCache(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // path
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cache
            cursor.getLong(offset + 2), // time
            cursor.getShort(offset + 3) != 0, // deleted
            cursor.getShort(offset + 4) != 0, // indexed
            cursor.getShort(offset + 5) != 0 // displayed
        );
        return entity;
    }
    
    @Override
    protected final String updateKeyAfterInsert(LanCache entity, long rowId) {
        // The text path is the key, so the SQLite rowId is not used.
        return entity.getPath();
    }

    @Override
    public void readEntity(Cursor cursor, LanCache entity, int offset) {
        // Refills an existing entity with the same offsets and conversions as the constructor
        // form.
        entity.setPath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCache(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setDeleted(cursor.getShort(offset + 3) != 0);
        entity.setIndexed(cursor.getShort(offset + 4) != 0);
        entity.setDisplayed(cursor.getShort(offset + 5) != 0);
    }

    @Override
    public boolean hasKey(LanCache entity) {
        // A null path means the entity has no key.
        return entity.getPath() != null;
    }
}
