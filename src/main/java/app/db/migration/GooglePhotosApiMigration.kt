/*
 * Migration version 11 creates the Google Photos cache table and the Google Photos album table
 * through their DAOs, logging each step.
 */
package app.db.migration

import com.bo.fotoo.db.beans.GooglePhotosAlbumCacheDao
import com.bo.fotoo.db.beans.GooglePhotosCacheDao
import org.greenrobot.greendao.database.Database
import logging.Logger

class GooglePhotosApiMigration : Migration() {
    companion object {
        private const val TAG = "SupportGooglePhotosNewApiMigration"
    }

    override fun getVersion(): Int {
        return 11
    }

    override fun getDescription(): String {
        return "migration to support new Google Photos API"
    }

    override fun migrate(db: Database) {
        // The true flag makes the DAO create each table only if it is absent, so an existing table
        // does not make the step fail.
        GooglePhotosCacheDao.createTable(db, true)
        Logger.d(TAG, "create google photos cache table")
        GooglePhotosAlbumCacheDao.createTable(db, true)
        Logger.d(TAG, "create google photos album table")
    }
}
