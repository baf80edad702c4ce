package app.db.migration

import com.bo.fotoo.db.beans.DropboxCacheDao
import com.bo.fotoo.db.beans.GoogleDriveCacheDao
import com.bo.fotoo.db.beans.OneDriveCacheDao
import com.bo.fotoo.utils.Logger

/**
 * In this migration, we clear the cache column of the Google Drive, Dropbox and OneDrive
 * cache records to fix corrupted cache files.
 */
class FixCorruptedCacheFileMigration : Migration() {
    override val version = 13
    override val description = "migrate to clear Google Drive, Dropbox and OneDrive cache records " +
            "to fix corrupted cache files"

    override fun migrate(db: hh.a_2) {
        GoogleDriveCacheDao.Properties.Cache.let {
            // No WHERE clause, so every row in the table is cleared. The column becomes an empty
            // string, not NULL. Only the column name comes from the DAO; the table name is fixed
            // text.
            db.d("UPDATE googledrive SET ${it.columnName} = '';")
            Logger.log("FixCorruptedCacheFileMigration",
                    "clear ${it.columnName} col in table googledrive")
        }

        DropboxCacheDao.Properties.Cache.let {
            // Same clearing of every row as for googledrive.
            db.d("UPDATE dropbox SET ${it.columnName} = '';")
            Logger.log("FixCorruptedCacheFileMigration",
                    "clear ${it.columnName} col in table dropbox")
        }

        OneDriveCacheDao.Properties.Cache.let {
            db.d("UPDATE onedrive SET ${it.columnName} = '';")
            Logger.log("FixCorruptedCacheFileMigration",
                    "clear ${it.columnName} col in table onedrive")
        }
    }
}
