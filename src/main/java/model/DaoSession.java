/*
 * Builds one greenDAO DAO per photo source table from the shared config map and registers each DAO
 * under its entity class. All the DAOs share the Database passed to the constructor, and each gets
 * its own identity scope of the given type. The getters return these same instances for the life
 * of the session.
 */
package model;

import com.bo.fotoo.db.beans.DropboxCacheDao;
import com.bo.fotoo.db.beans.GalleryCacheDao;
import com.bo.fotoo.db.beans.GoogleDriveCacheDao;
import com.bo.fotoo.db.beans.GooglePhotosAlbumCacheDao;
import com.bo.fotoo.db.beans.GooglePhotosCacheDao;
import com.bo.fotoo.db.beans.LanCacheDao;
import com.bo.fotoo.db.beans.OneDriveCacheDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session over the photo cache database, holding a DAO per source table.
 */
public class DaoSession extends AbstractDaoSession {

    private final GalleryCacheDao galleryCacheDao;
    private final DropboxCacheDao dropboxCacheDao;
    private final GoogleDriveCacheDao googleDriveCacheDao;
    private final GooglePhotosCacheDao googlePhotosCacheDao;
    private final GooglePhotosAlbumCacheDao googlePhotosAlbumCacheDao;
    private final LanCacheDao lanCacheDao;
    private final OneDriveCacheDao oneDriveCacheDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        galleryCacheDao = new GalleryCacheDao(config(daoConfigMap, GalleryCacheDao.class, type), this);
        dropboxCacheDao = new DropboxCacheDao(config(daoConfigMap, DropboxCacheDao.class, type), this);
        googleDriveCacheDao = new GoogleDriveCacheDao(config(daoConfigMap, GoogleDriveCacheDao.class, type), this);
        googlePhotosCacheDao = new GooglePhotosCacheDao(config(daoConfigMap, GooglePhotosCacheDao.class, type), this);
        googlePhotosAlbumCacheDao = new GooglePhotosAlbumCacheDao(config(daoConfigMap, GooglePhotosAlbumCacheDao.class, type), this);
        lanCacheDao = new LanCacheDao(config(daoConfigMap, LanCacheDao.class, type), this);
        oneDriveCacheDao = new OneDriveCacheDao(config(daoConfigMap, OneDriveCacheDao.class, type), this);

        // Registration maps each entity class to its DAO. The base session's generic insert,
        // update, load and delete find the DAO by the entity's class, so an entity not registered
        // here cannot go through those calls.
        registerDao(GalleryCache.class, galleryCacheDao);
        registerDao(DropboxCache.class, dropboxCacheDao);
        registerDao(GoogleDriveCache.class, googleDriveCacheDao);
        registerDao(GooglePhotosCache.class, googlePhotosCacheDao);
        registerDao(GooglePhotosAlbumCache.class, googlePhotosAlbumCacheDao);
        registerDao(LanCache.class, lanCacheDao);
        registerDao(OneDriveCache.class, oneDriveCacheDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The map's config is cloned, so the identity scope below belongs to this session only;
        // the map entry stays untouched for other sessions built from it.
        DaoConfig config = map.get(daoClass).clone();
        // The scope type decides whether entities loaded through this DAO are cached and reused
        // within the session.
        config.initIdentityScope(type);
        return config;
    }

    public GalleryCacheDao getGalleryCacheDao() {
        return galleryCacheDao;
    }

    public DropboxCacheDao getDropboxCacheDao() {
        return dropboxCacheDao;
    }

    public GoogleDriveCacheDao getGoogleDriveCacheDao() {
        return googleDriveCacheDao;
    }

    public GooglePhotosCacheDao getGooglePhotosCacheDao() {
        return googlePhotosCacheDao;
    }

    public GooglePhotosAlbumCacheDao getGooglePhotosAlbumCacheDao() {
        return googlePhotosAlbumCacheDao;
    }

    public LanCacheDao getLanCacheDao() {
        return lanCacheDao;
    }

    public OneDriveCacheDao getOneDriveCacheDao() {
        return oneDriveCacheDao;
    }
}
