/*
 * Ties seven cache tables to one greenDAO database at SCHEMA_VERSION. createTables, dropAllTables
 * and the constructor name the same seven DAO classes in the same order, so a table added to the
 * schema needs an entry in all three. DbHelper opens the file at that version and builds every
 * table when the file is first created. newSession then hands the registered DAO configs to a
 * DaoSession.
 */
package model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bo.fotoo.db.beans.DropboxCacheDao;
import com.bo.fotoo.db.beans.GalleryCacheDao;
import com.bo.fotoo.db.beans.GoogleDriveCacheDao;
import com.bo.fotoo.db.beans.GooglePhotosAlbumCacheDao;
import com.bo.fotoo.db.beans.GooglePhotosCacheDao;
import com.bo.fotoo.db.beans.LanCacheDao;
import com.bo.fotoo.db.beans.OneDriveCacheDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the photo cache database (schema version 13): creates and drops every table and opens
 * sessions.
 */
public class LanTables extends AbstractDaoMaster {
    /**
     * Passed both to the master and to DbHelper. The open helper compares it with the version
     * stored in the file to choose between creating and upgrading.
     */
    public static final int SCHEMA_VERSION = 13;

    /**
     * With ifNotExists true it can run on a database that already has some of the tables. With
     * false, an existing table makes its CREATE TABLE statement fail.
     */
    public static void createTables(Database db, boolean ifNotExists) {
        GalleryCacheDao.createTable(db, ifNotExists);
        DropboxCacheDao.createTable(db, ifNotExists);
        GoogleDriveCacheDao.createTable(db, ifNotExists);
        GooglePhotosCacheDao.createTable(db, ifNotExists);
        GooglePhotosAlbumCacheDao.createTable(db, ifNotExists);
        LanCacheDao.createTable(db, ifNotExists);
        OneDriveCacheDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists false, a missing table makes its DROP TABLE statement fail, and the tables
     * after it in the list are not dropped.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        GalleryCacheDao.dropTable(db, ifExists);
        DropboxCacheDao.dropTable(db, ifExists);
        GoogleDriveCacheDao.dropTable(db, ifExists);
        GooglePhotosCacheDao.dropTable(db, ifExists);
        GooglePhotosAlbumCacheDao.dropTable(db, ifExists);
        LanCacheDao.dropTable(db, ifExists);
        OneDriveCacheDao.dropTable(db, ifExists);
    }

    public LanTables(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's StandardDatabase so that both constructors
        // share one setup path.
        this(new StandardDatabase(db));
    }

    public LanTables(Database db) {
        // Each registerDaoClass call adds a DAO config to daoConfigMap. A DAO left out here is
        // absent from every session that newSession creates.
        super(db, SCHEMA_VERSION);
        registerDaoClass(GalleryCacheDao.class);
        registerDaoClass(DropboxCacheDao.class);
        registerDaoClass(GoogleDriveCacheDao.class);
        registerDaoClass(GooglePhotosCacheDao.class);
        registerDaoClass(GooglePhotosAlbumCacheDao.class);
        registerDaoClass(LanCacheDao.class);
        registerDaoClass(OneDriveCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same row key again returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database file, creating every table on first open; subclasses handle upgrades.
     */
    public static class DbHelper extends DatabaseOpenHelper {
        private final Context context;

        public DbHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        protected void createAllTables(Database db) {
            // Passes ifNotExists false, which is enough here because onCreate runs only when the
            // database file is new and empty.
            createTables(db, false);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db);
        }
    }
}
