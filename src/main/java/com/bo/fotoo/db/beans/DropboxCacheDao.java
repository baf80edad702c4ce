/*
 * greenDAO mapping between DropboxCache objects and the dropbox table, which has eight columns
 * keyed by a text ID, with a time and three flags stored as NOT NULL integers. greenDAO calls the
 * bindValues overloads to write an entity into an insert or update statement, and calls readEntity
 * and readKey to turn cursor rows back into objects. The Property ordinals, the column order in
 * createTable, the bind indexes (ordinal plus one) and the cursor offsets must all stay aligned,
 * so adding or moving a column means changing all four.
 */
package com.bo.fotoo.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import model.DaoSession;
import model.DropboxCache;

/**
 * DAO for table "dropbox".
 */
public class DropboxCacheDao extends AbstractDao<DropboxCache, String> {

    public static final String TABLENAME = "dropbox";

    /**
     * Property handles for building queries; each ordinal is the column's position in a row read
     * from this table.
     */
    public static class Properties {
        /**
         * The true flag marks ID as the primary key, so the key is this string rather than a
         * generated rowid.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property PathDisplay = new Property(2, String.class, "pathDisplay", false, "PATH_DISPLAY");
        public final static Property Cache = new Property(3, String.class, "cache", false, "CACHE");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Deleted = new Property(5, boolean.class, "deleted", false, "DELETED");
        public final static Property Indexed = new Property(6, boolean.class, "indexed", false, "INDEXED");
        public final static Property Displayed = new Property(7, boolean.class, "displayed", false, "DISPLAYED");
    }

    public DropboxCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on a database that already has the
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"dropbox\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"PATH\" TEXT," +
                "\"PATH_DISPLAY\" TEXT," +
                "\"CACHE\" TEXT," +
                "\"TIME\" INTEGER NOT NULL," +
                "\"DELETED\" INTEGER NOT NULL," +
                "\"INDEXED\" INTEGER NOT NULL," +
                "\"DISPLAYED\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"dropbox\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DropboxCache entity) {
        // Clearing first matters because null strings are skipped, not bound. On a reused
        // statement, a null path would otherwise keep the previous entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String pathDisplay = entity.getPathDisplay();
        if (pathDisplay != null) {
            stmt.bindString(3, pathDisplay);
        }
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(4, cache);
        }
        stmt.bindLong(5, entity.getTime());
        // Flags are stored as 1 or 0; for example, deleted true binds 1.
        stmt.bindLong(6, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(7, entity.isIndexed() ? 1L : 0L);
        stmt.bindLong(8, entity.isDisplayed() ? 1L : 0L);
    }

    /**
     * Same binding for the platform SQLiteStatement; the two overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DropboxCache entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String pathDisplay = entity.getPathDisplay();
        if (pathDisplay != null) {
            stmt.bindString(3, pathDisplay);
        }
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(4, cache);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(7, entity.isIndexed() ? 1L : 0L);
        stmt.bindLong(8, entity.isDisplayed() ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public DropboxCache readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the mapping still works when this entity starts
        // later in a row: with offset 2, ID comes from column 2 and TIME from column 6. Any
        // nonzero flag value reads back as true.
        return new DropboxCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getShort(offset + 6) != 0,
                cursor.getShort(offset + 7) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, DropboxCache entity, int offset) {
        // Overwrites every field of an existing object in place from the row, with the same
        // offsets and null handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPathDisplay(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCache(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setDeleted(cursor.getShort(offset + 5) != 0);
        entity.setIndexed(cursor.getShort(offset + 6) != 0);
        entity.setDisplayed(cursor.getShort(offset + 7) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(DropboxCache entity, long rowId) {
        // The primary key is the ID string, so the SQLite rowid is ignored and the entity's own ID
        // is returned unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(DropboxCache entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DropboxCache entity) {
        // Unlike getKey, this dereferences entity, so the entity must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to greenDAO that these entities may be updated.
        return true;
    }
}
