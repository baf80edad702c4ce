/*
 * Adds three INTEGER columns through Migration.addColumn: a refresh time to googlephotos_v2, and a
 * last index time and an item count to googlephotos_album, taking each name from the greenDAO
 * Properties.
 */
package app.db.migration

import com.bo.fotoo.db.beans.GooglePhotosAlbumCacheDao
import com.bo.fotoo.db.beans.GooglePhotosCacheDao
import org.greenrobot.greendao.database.Database

class GooglePhotosQuotaMigration : Migration() {
    /**
     * In Migration.migrations this comes right before the version 13 migration.
     */
    override fun getVersion() = 12
    override fun getDescription() = "migration to improve quota usage of google photos api"

    override fun migrate(db: Database) {
        GooglePhotosCacheDao.Properties.RefreshTime.columnName.also {
            addColumn(db, "googlephotos_v2", it, "INTEGER")
        }
        GooglePhotosAlbumCacheDao.Properties.LastIndexTime.columnName.also {
            addColumn(db, "googlephotos_album", it, "INTEGER")
        }
        GooglePhotosAlbumCacheDao.Properties.ItemCount.columnName.also {
            addColumn(db, "googlephotos_album", it, "INTEGER")
        }
    }
}
