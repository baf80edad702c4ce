/*
 * greenDAO mapping between GoogleDriveCache objects and the googledrive table. The table is keyed
 * by a text FID and holds a parent path, a cache string, a NOT NULL time, three 0/1 flags, and
 * then a name and a folder name. bindValues writes an entity into an insert or update statement,
 * and readEntity and readKey rebuild entities and keys from cursor rows. NAME and FOLDER_NAME sit
 * after the flags in each of these places, so the nine-column order in createTable, Properties,
 * the bind indexes and the cursor offsets must stay identical.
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
import model.GoogleDriveCache;

/**
 * DAO for table "googledrive".
 */
public class GoogleDriveCacheDao extends AbstractDao<GoogleDriveCache, String> {

    public static final String TABLENAME = "googledrive";

    /**
     * Ordinals give each column's position within a row of this table, from 0 to 8.
     */
    public static class Properties {
        /**
         * FID, not a rowid, is the primary key.
         */
        public final static Property Fid = new Property(0, String.class, "fid", true, "FID");
        public final static Property ParentPath = new Property(1, String.class, "parentPath", false, "PARENT_PATH");
        public final static Property Cache = new Property(2, String.class, "cache", false, "CACHE");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Deleted = new Property(4, boolean.class, "deleted", false, "DELETED");
        public final static Property Indexed = new Property(5, boolean.class, "indexed", false, "INDEXED");
        public final static Property Displayed = new Property(6, boolean.class, "displayed", false, "DISPLAYED");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property FolderName = new Property(8, String.class, "folderName", false, "FOLDER_NAME");
    }

    public GoogleDriveCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Passing ifNotExists false makes creation fail if the table already exists, rather than
        // silently keeping the existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"googledrive\" (" +
                "\"FID\" TEXT PRIMARY KEY NOT NULL," +
                "\"PARENT_PATH\" TEXT," +
                "\"CACHE\" TEXT," +
                "\"TIME\" INTEGER NOT NULL," +
                "\"DELETED\" INTEGER NOT NULL," +
                "\"INDEXED\" INTEGER NOT NULL," +
                "\"DISPLAYED\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"FOLDER_NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"googledrive\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GoogleDriveCache entity) {
        // Needed before binding because the five nullable strings are only bound when non-null;
        // without it, a reused statement would keep stale values in those slots.
        stmt.clearBindings();
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(1, fid);
        }
        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(2, parentPath);
        }
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(3, cache);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(6, entity.isIndexed() ? 1L : 0L);
        stmt.bindLong(7, entity.isDisplayed() ? 1L : 0L);
        // The text columns resume after the flags: name binds at 8 and folder name at 9, matching
        // ordinals 7 and 8.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(9, folderName);
        }
    }

    /**
     * Same writes for the platform SQLiteStatement; keep both overloads in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GoogleDriveCache entity) {
        stmt.clearBindings();
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(1, fid);
        }
        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(2, parentPath);
        }
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(3, cache);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(6, entity.isIndexed() ? 1L : 0L);
        stmt.bindLong(7, entity.isDisplayed() ? 1L : 0L);
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(9, folderName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public GoogleDriveCache readEntity(Cursor cursor, int offset) {
        // Argument order follows the column layout rather than grouping by type: three strings,
        // then the time, then three flags from getShort != 0, then two more strings at offset plus
        // 7 and 8.
        return new GoogleDriveCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getShort(offset + 4) != 0,
                cursor.getShort(offset + 5) != 0,
                cursor.getShort(offset + 6) != 0,
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, GoogleDriveCache entity, int offset) {
        // Fills an existing object from the row at the same offsets; for example, with offset 0
        // the folder name comes from column 8.
        entity.setFid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParentPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCache(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setDeleted(cursor.getShort(offset + 4) != 0);
        entity.setIndexed(cursor.getShort(offset + 5) != 0);
        entity.setDisplayed(cursor.getShort(offset + 6) != 0);
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFolderName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final String updateKeyAfterInsert(GoogleDriveCache entity, long rowId) {
        // Returns the FID, since the rowid SQLite assigned is not this table's key.
        return entity.getFid();
    }

    @Override
    public String getKey(GoogleDriveCache entity) {
        // Null-tolerant: a null entity gives a null key.
        return entity != null ? entity.getFid() : null;
    }

    @Override
    public boolean hasKey(GoogleDriveCache entity) {
        // True only when the entity carries an FID.
        return entity.getFid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO these entities can be updated.
        return true;
    }
}
