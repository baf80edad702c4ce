package app.db.migration

import logging.Logger
import org.greenrobot.greendao.database.Database

abstract class Migration {
    abstract fun getVersion(): Int
    abstract fun getDescription(): String
    abstract fun migrate(db: Database)

    protected fun addColumn(db: Database, table: String, col: String, dataType: String) {
        // The statement gives no DEFAULT, so rows already in the table hold NULL in the new column
        // until something writes it. A column the table already has (made by an earlier
        // migration's createTable in its current form) is left as it is.
        db.rawQuery("PRAGMA table_info($table);", null).use { c ->
            while (c.moveToNext()) if (c.getString(1).equals(col, true)) return
        }
        db.execSQL("ALTER TABLE $table ADD COLUMN '$col' $dataType;")
        Logger.log("Migration", "add column %s (%s) to table %s", col, dataType, table)
    }

    companion object {
        /**
         * Keep entries in ascending version order, as with the last two here (12, then 13), and
         * append each new migration at the end.
         */
        val migrations: List<Migration> = object : ArrayList<Migration>() {
            init {
                add(MemoryUtilizationMigration())
                add(LanTablesMigration())
                add(FileAndFolderNameMigration())
                add(VariousImprovementMigration())
                add(OneDriveSupportMigration())
                add(OneDriveSharesMigration())
                add(GalleryTimeMillisMigration())
                add(DropboxPathDisplayMigration())
                add(ReplaceIdTypeMigration())
                add(GooglePhotosApiMigration())
                add(GooglePhotosQuotaMigration())
                add(FixCorruptedCacheFileMigration())
            }
        }
    }
}
