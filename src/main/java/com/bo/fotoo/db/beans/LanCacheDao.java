package com.bo.fotoo.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import gh.a_2;
import gh.f_2;

import hh.c_2;

import model.DaoSession;
import model.LanCache;

/**
 * DAO for table "lan".
*/
public class LanCacheDao extends a_2<LanCache, String> {

    /**
     * This name is also spelled out in createTable and dropTable; rename them together.
     */
    public static final String TABLENAME = "lan";

    /**
     * Properties of entity LanCache, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow createTable's column order and G's cursor offsets. Bind indices in d and
         * e are one higher; for example, Displayed has ordinal 5, is read at offset + 5 and is
         * bound at 6.
         */
        public final static f_2 Path = new f_2(0, String.class, "path", true, "PATH");
        public final static f_2 Cache = new f_2(1, String.class, "cache", false, "CACHE");
        public final static f_2 Time = new f_2(2, long.class, "time", false, "TIME");
        public final static f_2 Deleted = new f_2(3, boolean.class, "deleted", false, "DELETED");
        public final static f_2 Indexed = new f_2(4, boolean.class, "indexed", false, "INDEXED");
        public final static f_2 Displayed = new f_2(5, boolean.class, "displayed", false, "DISPLAYED");
    }


    public LanCacheDao(jh.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(hh.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.d("CREATE TABLE " + constraint + "\"lan\" (" +
                "\"PATH\" TEXT PRIMARY KEY NOT NULL ," + // 0: path
                "\"CACHE\" TEXT," + // 1: cache
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"DELETED\" INTEGER NOT NULL ," + // 3: deleted
                "\"INDEXED\" INTEGER NOT NULL ," + // 4: indexed
                "\"DISPLAYED\" INTEGER NOT NULL );"); // 5: displayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(hh.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lan\"";
        db.d(sql);
    }

    @Override
    protected final void d(SQLiteStatement stmt, LanCache entity) {
        // The statement is reused. Clearing first makes a skipped null path or cache bind as NULL
        // rather than keeping the last entity's value.
        stmt.clearBindings();
 
        String path = entity.getPath();
        if (path != null) {
            // A null path stays NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, path);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(2, cache);
        }
        stmt.bindLong(3, entity.getTime());
        // Booleans are stored as 1 or 0, and G reads any nonzero value as true.
        stmt.bindLong(4, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(5, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(6, entity.isDisplayed() ? 1L: 0L);
    }

    @Override
    protected final void e(c_2 stmt, LanCache entity) {
        // This must bind the same indices as d.
        stmt.c();
 
        String path = entity.getPath();
        if (path != null) {
            stmt.a(1, path);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.a(2, cache);
        }
        stmt.b(3, entity.getTime());
        stmt.b(4, entity.isDeleted() ? 1L: 0L);
        stmt.b(5, entity.isIndexed() ? 1L: 0L);
        stmt.b(6, entity.isDisplayed() ? 1L: 0L);
    }

    @Override
    public String H(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
 
    @Override
    public String o(LanCache entity) {
        if(entity != null) {
            // The path is the primary key. A null entity gives a null key.
            return entity.getPath();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean w() {
        return true;
    }
    
    @Override
    public LanCache G(Cursor cursor, int offset) {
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
    protected final String M(LanCache entity, long rowId) {
        // This returns the path because the text key is not the rowid; rowId is not used.
        return entity.getPath();
    }
}
