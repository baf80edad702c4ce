/*
 * Empties the cache column of every row in the googledrive, dropbox and onedrive tables, keeping
 * the rows themselves, and logs one line per table. Each column name is read from the greenDAO
 * DAO's Properties.Cache, so only the table names are written out as literals.
 */
package app.db.migration

import com.bo.fotoo.db.beans.DropboxCacheDao
import com.bo.fotoo.db.beans.GoogleDriveCacheDao
import com.bo.fotoo.db.beans.OneDriveCacheDao
import logging.Logger
import org.greenrobot.greendao.database.Database

/**
 * In this migration, we clear the cache column of the Google Drive, Dropbox and OneDrive
 * cache records to fix corrupted cache files.
 */
class FixCorruptedCacheFileMigration : Migration() {
    override fun getVersion() = 13
    override fun getDescription() = "migrate to clear Google Drive, Dropbox and OneDrive cache records " +
            "to fix corrupted cache files"

    override fun migrate(db: Database) {
        GoogleDriveCacheDao.Properties.Cache.let {
            // With no WHERE clause, this writes '' into every row, not just the rows whose cached
            // file is damaged.
            db.execSQL("UPDATE googledrive SET ${it.columnName} = '';")
            Logger.log("FixCorruptedCacheFileMigration",
                    "clear ${it.columnName} col in table googledrive")
        }

        DropboxCacheDao.Properties.Cache.let {
            db.execSQL("UPDATE dropbox SET ${it.columnName} = '';")
            Logger.log("FixCorruptedCacheFileMigration",
                    "clear ${it.columnName} col in table dropbox")
        }

        OneDriveCacheDao.Properties.Cache.let {
            db.execSQL("UPDATE onedrive SET ${it.columnName} = '';")
            Logger.log("FixCorruptedCacheFileMigration",
                    "clear ${it.columnName} col in table onedrive")
        }
    }
}
