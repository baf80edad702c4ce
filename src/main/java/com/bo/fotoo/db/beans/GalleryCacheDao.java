/*
 * greenDAO mapping between GalleryCache objects and the gallery table, keyed by a text PATH, with
 * a bucket id and name, a NOT NULL time and two 0/1 flags. The bindValues overloads fill insert or
 * update statements from an entity, and the readEntity forms and readKey rebuild objects and keys
 * from cursor rows. The column order in createTable, the Property ordinals, the bind indexes and
 * the cursor offsets all follow the same six-column layout and must change together.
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
import model.GalleryCache;

/**
 * DAO for table "gallery".
 */
public class GalleryCacheDao extends AbstractDao<GalleryCache, String> {

    public static final String TABLENAME = "gallery";

    public static class Properties {
        /**
         * PATH is the primary key, so the file path itself identifies a row, and two entities with
         * the same path are the same row.
         */
        public final static Property Path = new Property(0, String.class, "path", true, "PATH");
        public final static Property BucketId = new Property(1, String.class, "bucketId", false, "BUCKET_ID");
        public final static Property BucketName = new Property(2, String.class, "bucketName", false, "BUCKET_NAME");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Indexed = new Property(4, boolean.class, "indexed", false, "INDEXED");
        public final static Property Displayed = new Property(5, boolean.class, "displayed", false, "DISPLAYED");
    }

    public GalleryCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME and the flags are NOT NULL because they come from primitive fields and are always
        // bound; the text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"gallery\" (" +
                "\"PATH\" TEXT PRIMARY KEY NOT NULL," +
                "\"BUCKET_ID\" TEXT," +
                "\"BUCKET_NAME\" TEXT," +
                "\"TIME\" INTEGER NOT NULL," +
                "\"INDEXED\" INTEGER NOT NULL," +
                "\"DISPLAYED\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"gallery\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GalleryCache entity) {
        // Reset so that a null bucket id or name, left unbound on a reused statement, writes NULL
        // rather than a value from the last entity.
        stmt.clearBindings();
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
        String bucketId = entity.getBucketId();
        if (bucketId != null) {
            stmt.bindString(2, bucketId);
        }
        String bucketName = entity.getBucketName();
        if (bucketName != null) {
            stmt.bindString(3, bucketName);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.isIndexed() ? 1L : 0L);
        stmt.bindLong(6, entity.isDisplayed() ? 1L : 0L);
    }

    /**
     * Mirror of the binding above for the platform SQLiteStatement; its indexes and null checks
     * must match the other overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GalleryCache entity) {
        stmt.clearBindings();
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
        String bucketId = entity.getBucketId();
        if (bucketId != null) {
            stmt.bindString(2, bucketId);
        }
        String bucketName = entity.getBucketName();
        if (bucketName != null) {
            stmt.bindString(3, bucketName);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.isIndexed() ? 1L : 0L);
        stmt.bindLong(6, entity.isDisplayed() ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public GalleryCache readEntity(Cursor cursor, int offset) {
        // Reading starts at offset: with offset 0, PATH is column 0, TIME is column 3 and
        // displayed is column 5. A stored 0 reads as false and any other value as true.
        return new GalleryCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getShort(offset + 4) != 0,
                cursor.getShort(offset + 5) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, GalleryCache entity, int offset) {
        // Refreshes an existing object from the row instead of allocating a new one.
        entity.setPath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBucketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBucketName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setIndexed(cursor.getShort(offset + 4) != 0);
        entity.setDisplayed(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(GalleryCache entity, long rowId) {
        // Path keys are not rowids, so the key after insert is simply the entity's path.
        return entity.getPath();
    }

    @Override
    public String getKey(GalleryCache entity) {
        return entity != null ? entity.getPath() : null;
    }

    @Override
    public boolean hasKey(GalleryCache entity) {
        // An entity without a path has no key.
        return entity.getPath() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
