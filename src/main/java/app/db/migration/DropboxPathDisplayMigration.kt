/*
 * Adds a TEXT path display column to the dropbox table as migration version 9. The column name
 * comes from the DAO's PathDisplay property, and the change is logged.
 */
package app.db.migration

import com.bo.fotoo.db.beans.DropboxCacheDao
import org.greenrobot.greendao.database.Database
import logging.Logger

class DropboxPathDisplayMigration : Migration() {
    companion object {
        private const val TAG = "SupportDropboxPathDisplayMigration"
    }

    override fun getVersion(): Int {
        return 9
    }

    override fun getDescription(): String {
        return "migration to include path display for dropbox cache"
    }

    override fun migrate(db: Database) {
        //add the path display column
        val column = DropboxCacheDao.Properties.PathDisplay
        // Existing rows get NULL in the new column, since the statement gives no default.
        db.execSQL("ALTER TABLE dropbox " +
                "ADD COLUMN '" + column.columnName + "' TEXT;")
        Logger.d(TAG, "add column %s to table %s", column.columnName, "dropbox")
    }
}
