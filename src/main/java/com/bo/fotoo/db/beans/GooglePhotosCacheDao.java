/*
 * Maps GooglePhotosCache objects to rows of the googlephotos_v2 SQLite table through greenDAO's
 * AbstractDao, keyed by the text ID column. createTable and dropTable set up or remove the table
 * and its ALBUM_ID index. The bindValues pair writes an entity into a prepared statement, and the
 * readEntity pair and readKey turn a cursor row back into an entity or a key. All of them rely on
 * one column order: Property ordinal n is column n in the CREATE statement, cursor position
 * offset+n and bind index n+1, so any column change must be made in every one of these places
 * together.
 */
package com.bo.fotoo.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.DatabaseStatement;

import model.DaoSession;
import model.GooglePhotosCache;

/**
 * DAO for table "googlephotos_v2".
*/
public class GooglePhotosCacheDao extends AbstractDao<GooglePhotosCache, String> {

    /**
     * The SQL strings below spell this name out themselves rather than using this constant, so
     * renaming the table means editing them too.
     */
    public static final String TABLENAME = "googlephotos_v2";

    /**
     * Properties of entity GooglePhotosCache, for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 follow the table's column order, and only Id is flagged as the primary
         * key; the last argument is the SQL column name used in queries.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AlbumId = new Property(1, String.class, "albumId", false, "ALBUM_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Cache = new Property(3, String.class, "cache", false, "CACHE");
        /**
         * Time, RefreshTime and DownloadTime are primitive longs, so their columns are NOT NULL
         * and are read without a null check.
         */
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property RefreshTime = new Property(5, long.class, "refreshTime", false, "REFRESH_TIME");
        public final static Property DownloadTime = new Property(6, long.class, "downloadTime", false, "DOWNLOAD_TIME");
        /**
         * Booleans are stored as INTEGER 1 or 0, as bindValues writes them and readEntity reads
         * them.
         */
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property Indexed = new Property(8, boolean.class, "indexed", false, "INDEXED");
        public final static Property Displayed = new Property(9, boolean.class, "displayed", false, "DISPLAYED");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property AlbumName = new Property(11, String.class, "albumName", false, "ALBUM_NAME");
    }


    public GooglePhotosCacheDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists true
        // a repeated call skips both instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"googlephotos_v2\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ALBUM_ID\" TEXT," + // 1: albumId
                "\"URL\" TEXT," + // 2: url
                "\"CACHE\" TEXT," + // 3: cache
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"REFRESH_TIME\" INTEGER NOT NULL ," + // 5: refreshTime
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL ," + // 6: downloadTime
                "\"DELETED\" INTEGER NOT NULL ," + // 7: deleted
                "\"INDEXED\" INTEGER NOT NULL ," + // 8: indexed
                "\"DISPLAYED\" INTEGER NOT NULL ," + // 9: displayed
                "\"NAME\" TEXT," + // 10: name
                "\"ALBUM_NAME\" TEXT);"); // 11: albumName
        // An ascending index on ALBUM_ID lets lookups filtered by album use the index instead of
        // scanning every row.
        db.execSQL("CREATE INDEX " + constraint + "IDX_googlephotos_v2_ALBUM_ID ON \"googlephotos_v2\"" +
                " (\"ALBUM_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // Only the table is named; SQLite drops its ALBUM_ID index along with it. With ifExists
        // false, dropping a table that is not there fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"googlephotos_v2\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GooglePhotosCache entity) {
        // Clearing first matters because null strings are skipped below: a reused statement would
        // otherwise keep the previous entity's value at that index, while after clearing a skipped
        // index binds as SQL NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above the Property ordinal, so id at ordinal 0 goes to
        // index 1 and albumName at ordinal 11 goes to index 12.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(2, albumId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(4, cache);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getRefreshTime());
        stmt.bindLong(7, entity.getDownloadTime());
        // Booleans become 1 or 0, e.g. deleted true binds 1L at index 8.
        stmt.bindLong(8, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(9, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(10, entity.isDisplayed() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(12, albumName);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GooglePhotosCache entity) {
        // Same bindings as the SQLiteStatement overload, but through greenDAO's DatabaseStatement
        // wrapper; the two must stay identical or rows would differ depending on which statement
        // type is used.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(2, albumId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(4, cache);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getRefreshTime());
        stmt.bindLong(7, entity.getDownloadTime());
        stmt.bindLong(8, entity.isDeleted() ? 1L: 0L);
        stmt.bindLong(9, entity.isIndexed() ? 1L: 0L);
        stmt.bindLong(10, entity.isDisplayed() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(12, albumName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, so it sits at offset + 0; a NULL there yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
 
    @Override
    public String getKey(GooglePhotosCache entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets this DAO update existing rows and refresh entities from the
        // database.
        return true;
    }
    
    @Override
    public GooglePhotosCache readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, so the same mapping
        // works when its columns follow others. String columns keep NULL as null, the NOT NULL
        // integer columns are read directly, and getShort != 0 turns any nonzero stored value into
        // true.
        GooglePhotosCache entity = new GooglePhotosCache(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // albumId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cache
            cursor.getLong(offset + 4), // time
            cursor.getLong(offset + 5), // refreshTime
            cursor.getLong(offset + 6), // downloadTime
            cursor.getShort(offset + 7) != 0, // deleted
            cursor.getShort(offset + 8) != 0, // indexed
            cursor.getShort(offset + 9) != 0, // displayed
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // albumName
        );
        return entity;
    }
    
    @Override
    protected final String updateKeyAfterInsert(GooglePhotosCache entity, long rowId) {
        // The key is the text ID the entity already holds, so the SQLite rowId is ignored; an
        // entity inserted with a null id gets a null key back.
        return entity.getId();
    }

    @Override
    public void readEntity(Cursor cursor, GooglePhotosCache entity, int offset) {
        // Fills an existing object in place instead of allocating one, using the same offsets and
        // conversions as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCache(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setRefreshTime(cursor.getLong(offset + 5));
        entity.setDownloadTime(cursor.getLong(offset + 6));
        entity.setDeleted(cursor.getShort(offset + 7) != 0);
        entity.setIndexed(cursor.getShort(offset + 8) != 0);
        entity.setDisplayed(cursor.getShort(offset + 9) != 0);
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAlbumName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    public boolean hasKey(GooglePhotosCache entity) {
        // A null id counts as no key, matching what getKey returns for it.
        return entity.getId() != null;
    }
}
