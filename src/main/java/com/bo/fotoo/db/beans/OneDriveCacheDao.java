/*
 * Maps OneDriveCache objects to rows of the onedrive SQLite table through greenDAO's AbstractDao.
 * The primary key is the text LOCAL_ID column, while ID is stored as an ordinary nullable column,
 * so every key method reads localId. createTable and dropTable manage the table, the bindValues
 * pair writes an entity into a statement, and readEntity and readKey read a cursor row back.
 * Property ordinal n, cursor position offset+n and bind index n+1 all refer to the same column.
 */
package com.bo.fotoo.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import model.DaoSession;
import model.OneDriveCache;

/**
 * DAO for table "onedrive".
*/
public class OneDriveCacheDao extends AbstractDao<OneDriveCache, String> {

    public static final String TABLENAME = "onedrive";

    /**
     * Properties of entity OneDriveCache, for referencing column names.
     */
    public static class Properties {
        /**
         * LocalId, not Id, is flagged as the primary key; Id at ordinal 2 carries no uniqueness or
         * NOT NULL constraint in the table, so two rows may share it.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property DriveId = new Property(1, String.class, "driveId", false, "DRIVE_ID");
        public final static Property Id = new Property(2, String.class, "id", false, "ID");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property ParentPathById = new Property(4, String.class, "parentPathById", false, "PARENT_PATH_BY_ID");
        public final static Property Cache = new Property(5, String.class, "cache", false, "CACHE");
        /**
         * Time is a primitive long, so its column is NOT NULL and is read without a null check;
         * ordinals 0 to 9 must stay in the table's column order, since cursor and bind positions
         * follow them.
         */
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property Indexed = new Property(8, boolean.class, "indexed", false, "INDEXED");
        public final static Property Displayed = new Property(9, boolean.class, "displayed", false, "DISPLAYED");
    }


    public OneDriveCacheDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true a repeated call leaves an existing table alone; with false,
        // creating a table that already exists fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"onedrive\" (" +
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"DRIVE_ID\" TEXT," + // 1: driveId
                "\"ID\" TEXT," + // 2: id
                "\"PATH\" TEXT," + // 3: path
                "\"PARENT_PATH_BY_ID\" TEXT," + // 4: parentPathById
                "\"CACHE\" TEXT," + // 5: cache
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"DELETED\" INTEGER NOT NULL ," + // 7: deleted
                "\"INDEXED\" INTEGER NOT NULL ," + // 8: indexed
                "\"DISPLAYED\" INTEGER NOT NULL );"); // 9: displayed
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"onedrive\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OneDriveCache entity) {
        // Clearing first makes any of the six nullable strings left unbound become SQL NULL rather
        // than keep a value from the statement's previous use.
        stmt.clearBindings();
 
        // Bind index is ordinal plus one, e.g. parentPathById at ordinal 4 binds at index 5 and
        // displayed at ordinal 9 at index 10.
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String driveId = entity.getDriveId();
        if (driveId != null) {
            stmt.bindString(2, driveId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String parentPathById = entity.getParentPathById();
        if (parentPathById != null) {
            stmt.bindString(5, parentPathById);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(6, cache);
        }
        stmt.bindLong(7, entity.getTime());
        // Booleans are written as 1 or 0.
        stmt.bindLong(8, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(9, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(10, entity.isDisplayed() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OneDriveCache entity) {
        // Same bindings through greenDAO's DatabaseStatement; this must match the SQLiteStatement
        // overload exactly.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String driveId = entity.getDriveId();
        if (driveId != null) {
            stmt.bindString(2, driveId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
 
        String parentPathById = entity.getParentPathById();
        if (parentPathById != null) {
            stmt.bindString(5, parentPathById);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(6, cache);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(9, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(10, entity.isDisplayed() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // LOCAL_ID is the first column, so the key is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
 
    @Override
    public String getKey(OneDriveCache entity) {
        if(entity != null) {
            // Returns localId, not the ID column; a null entity gives null.
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public OneDriveCache readEntity(Cursor cursor, int offset) {
        // Reads ten columns starting at offset; nullable text columns keep NULL as null, and the
        // booleans read true for any nonzero value.
        OneDriveCache entity = new OneDriveCache(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // driveId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // path
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // parentPathById
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cache
            cursor.getLong(offset + 6), // time
            cursor.getShort(offset + 7) != 0, // deleted
            cursor.getShort(offset + 8) != 0, // indexed
            cursor.getShort(offset + 9) != 0 // displayed
        );
        return entity;
    }
    
    @Override
    protected final String updateKeyAfterInsert(OneDriveCache entity, long rowId) {
        // The key is the localId already on the entity, so rowId is ignored.
        return entity.getLocalId();
    }

    @Override
    public void readEntity(Cursor cursor, OneDriveCache entity, int offset) {
        // Refills an existing entity using the same positions and conversions as the constructor
        // form.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDriveId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentPathById(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCache(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setIndexed(cursor.getShort(offset + 8) != 0);
        entity.setDisplayed(cursor.getShort(offset + 9) != 0);
    }

    @Override
    public boolean hasKey(OneDriveCache entity) {
        // Only localId decides this: an entity with id set but localId null still counts as having
        // no key.
        return entity.getLocalId() != null;
    }
}
