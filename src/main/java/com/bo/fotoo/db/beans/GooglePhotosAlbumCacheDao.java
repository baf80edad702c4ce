/*
 * Maps cached Google Photos album rows between the googlephotos_album table and
 * GooglePhotosAlbumCache objects for greenDAO. createTable and dropTable manage the schema. The
 * two bindValues methods write an entity into an insert or update statement, and the readEntity
 * methods rebuild one from a cursor row. All of them rely on one column order (ID, TITLE,
 * ITEM_COUNT, UPDATED_AT, LAST_INDEX_TIME), so a column that is added or moved must be changed in
 * every method together. The key is the album's string id, not the SQLite row id.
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
import model.GooglePhotosAlbumCache;

/**
 * DAO for table "googlephotos_album".
 */
public class GooglePhotosAlbumCacheDao extends AbstractDao<GooglePhotosAlbumCache, String> {

    public static final String TABLENAME = "googlephotos_album";

    /**
     * Ordinals 0 to 4 match the column order in createTable and the cursor offsets in readEntity.
     * LastIndexTime maps the entity field indexTime onto the LAST_INDEX_TIME column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property ItemCount = new Property(2, int.class, "itemCount", false, "ITEM_COUNT");
        public final static Property UpdatedAt = new Property(3, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property LastIndexTime = new Property(4, long.class, "indexTime", false, "LAST_INDEX_TIME");
    }

    public GooglePhotosAlbumCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"googlephotos_album\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"ITEM_COUNT\" INTEGER NOT NULL," +
                "\"UPDATED_AT\" INTEGER NOT NULL," +
                "\"LAST_INDEX_TIME\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"googlephotos_album\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GooglePhotosAlbumCache entity) {
        // Clearing first makes a null id or title bind as NULL instead of keeping a value left
        // over from the previous entity on a reused statement. Statement indices are 1-based, so
        // index 1 is ID.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getItemCount());
        stmt.bindLong(4, entity.getUpdatedAt());
        stmt.bindLong(5, entity.getIndexTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GooglePhotosAlbumCache entity) {
        // These are the same bindings as the DatabaseStatement overload, for the raw SQLite
        // statement, and the two must stay identical.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getItemCount());
        stmt.bindLong(4, entity.getUpdatedAt());
        stmt.bindLong(5, entity.getIndexTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public GooglePhotosAlbumCache readEntity(Cursor cursor, int offset) {
        return new GooglePhotosAlbumCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, GooglePhotosAlbumCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemCount(cursor.getInt(offset + 2));
        entity.setUpdatedAt(cursor.getLong(offset + 3));
        entity.setIndexTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(GooglePhotosAlbumCache entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(GooglePhotosAlbumCache entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(GooglePhotosAlbumCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
