/*
 * Maps PicasaCache entities to rows of the SQLite table "googlephotos" through greenDAO's
 * AbstractDao, keyed by the text column LOCAL_ID. The static createTable and dropTable methods
 * manage the schema. The bindValues methods write an entity into statement parameters 1 to 11, and
 * readEntity and readKey read it back from cursor columns offset+0 to offset+10 in the same order.
 * The Properties ordinals, the CREATE TABLE column order, the bind indices and the cursor offsets
 * must therefore stay in step. Booleans are stored as INTEGER 1 or 0, and null strings are left
 * unbound so they become SQL NULL.
 */
package com.bo.fotoo.db.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class PicasaCacheDao extends org.greenrobot.greendao.AbstractDao<PicasaCache, String> {

    /**
     * The SQL in createTable and dropTable spells out "googlephotos" itself instead of using this
     * constant, so a rename must change all three places.
     */
    public static final String TABLENAME = "googlephotos";

    /**
     * Properties of entity PicasaCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * LocalId is the only property whose primary-key flag is true; its ordinal 0 matches
         * cursor column offset+0 and bind index 1.
         */
        public final static org.greenrobot.greendao.Property LocalId = new org.greenrobot.greendao.Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static org.greenrobot.greendao.Property PhotoId = new org.greenrobot.greendao.Property(1, String.class, "photoId", false, "PHOTO_ID");
        public final static org.greenrobot.greendao.Property AlbumId = new org.greenrobot.greendao.Property(2, String.class, "albumId", false, "ALBUM_ID");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(3, String.class, "url", false, "URL");
        public final static org.greenrobot.greendao.Property Cache = new org.greenrobot.greendao.Property(4, String.class, "cache", false, "CACHE");
        /**
         * Time, Deleted, Indexed and Displayed are primitives, so their columns are NOT NULL and
         * bindValues always binds them.
         */
        public final static org.greenrobot.greendao.Property Time = new org.greenrobot.greendao.Property(5, long.class, "time", false, "TIME");
        public final static org.greenrobot.greendao.Property Deleted = new org.greenrobot.greendao.Property(6, boolean.class, "deleted", false, "DELETED");
        public final static org.greenrobot.greendao.Property Indexed = new org.greenrobot.greendao.Property(7, boolean.class, "indexed", false, "INDEXED");
        public final static org.greenrobot.greendao.Property Displayed = new org.greenrobot.greendao.Property(8, boolean.class, "displayed", false, "DISPLAYED");
        public final static org.greenrobot.greendao.Property Name = new org.greenrobot.greendao.Property(9, String.class, "name", false, "NAME");
        public final static org.greenrobot.greendao.Property AlbumName = new org.greenrobot.greendao.Property(10, String.class, "albumName", false, "ALBUM_NAME");
    }


    /**
     * Hands the table config and session to the greenDAO base class, which calls the overrides
     * below while it runs inserts, updates and queries.
     */
    public PicasaCacheDao(org.greenrobot.greendao.internal.DaoConfig config, PicasaDaoConfig daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts with "IF NOT EXISTS ", so running it against
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"googlephotos\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"PHOTO_ID\" TEXT," + // 1: photoId
                "\"ALBUM_ID\" TEXT," + // 2: albumId
                "\"URL\" TEXT," + // 3: url
                "\"CACHE\" TEXT," + // 4: cache
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"DELETED\" INTEGER NOT NULL ," + // 6: deleted
                "\"INDEXED\" INTEGER NOT NULL ," + // 7: indexed
                "\"DISPLAYED\" INTEGER NOT NULL ," + // 8: displayed
                "\"NAME\" TEXT," + // 9: name
                "\"ALBUM_NAME\" TEXT);"); // 10: albumName
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"googlephotos\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PicasaCache entity) {
        // The statement is reused across entities and null fields are skipped, so clearing first
        // resets every parameter to NULL; without it a null name would keep the previous entity's
        // value.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String photoId = entity.getPhotoId();
        if (photoId != null) {
            stmt.bindString(2, photoId);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(3, albumId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(5, cache);
        }
        stmt.bindLong(6, entity.getTime());
        // Booleans go in as 1 or 0; for example deleted=true binds 1 at index 7.
        stmt.bindLong(7, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(8, entity.getIndexed() ? 1L: 0L);
        stmt.bindLong(9, entity.getDisplayed() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(11, albumName);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, PicasaCache entity) {
        // Same mapping as the SQLiteStatement overload, through greenDAO's statement wrapper; a
        // change to one must be copied to the other.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String photoId = entity.getPhotoId();
        if (photoId != null) {
            stmt.bindString(2, photoId);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(3, albumId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String cache = entity.getCache();
        if (cache != null) {
            stmt.bindString(5, cache);
        }
        stmt.bindLong(6, entity.getTime());
        stmt.bindLong(7, entity.getDeleted() ? 1L: 0L);
        stmt.bindLong(8, entity.getIndexed() ? 1L: 0L);
        stmt.bindLong(9, entity.getDisplayed() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String albumName = entity.getAlbumName();
        if (albumName != null) {
            stmt.bindString(11, albumName);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public PicasaCache readEntity(Cursor cursor, int offset) {
        // The offset lets the columns start mid-row; with offset 3, albumId comes from column 5.
        // The arguments follow the constructor's parameter order, which matches the column order.
        PicasaCache entity = new PicasaCache( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // photoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // albumId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cache
            cursor.getLong(offset + 5), // time
            cursor.getShort(offset + 6) != 0, // deleted
            cursor.getShort(offset + 7) != 0, // indexed
            cursor.getShort(offset + 8) != 0, // displayed
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // albumName
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PicasaCache entity, int offset) {
        // Fills an existing instance in place instead of building a new one, using the same column
        // mapping as the constructor form.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPhotoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbumId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCache(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.getLong(offset + 5));
        entity.setDeleted(cursor.getShort(offset + 6) != 0);
        entity.setIndexed(cursor.getShort(offset + 7) != 0);
        entity.setDisplayed(cursor.getShort(offset + 8) != 0);
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAlbumName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PicasaCache entity, long rowId) {
        // The row id is ignored because the key is the caller-supplied LOCAL_ID text, so an insert
        // leaves the key unchanged.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PicasaCache entity) {
        // A null entity yields a null key here, while hasKey below dereferences the entity
        // directly.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PicasaCache entity) {
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write updates back to existing rows.
        return true;
    }
    
}
