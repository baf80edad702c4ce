/*
 * Migration version 10 rebuilds the local cache tables so each one takes the schema its current
 * DAO defines. The gallery table is dropped and recreated empty. The dropbox, googledrive, lan and
 * onedrive tables each go through the same steps: rename to an "_old" table, create the new table
 * through the DAO, copy each live row inside one transaction with a parameterised INSERT, then
 * drop the old table. Rows with an empty key or a positive deleted flag are not copied. migrate
 * runs the five steps in a fixed order, each on its own tables.
 */
package app.db.migration

import android.text.TextUtils
import com.bo.fotoo.db.beans.DropboxCacheDao
import com.bo.fotoo.db.beans.GalleryCacheDao
import com.bo.fotoo.db.beans.GoogleDriveCacheDao
import com.bo.fotoo.db.beans.LanCacheDao
import com.bo.fotoo.db.beans.OneDriveCacheDao
import org.greenrobot.greendao.database.Database
import java.util.ArrayList
import model.OneDriveCache
import logging.Logger

class ReplaceIdTypeMigration : Migration() {
    companion object {
        private const val TAG = "ReplaceIdMigration"
    }

    /**
     * The dropbox copy reads the PathDisplay column from the old table, so that column, added in
     * version 9, must already exist when this runs.
     */
    override fun getVersion(): Int {
        return 10
    }

    override fun getDescription(): String {
        return "migration to replace id data type to prevent collision"
    }

    /**
     * Gallery rows are not carried over, so the table is left empty under the DAO's current
     * schema; the true flags let the drop pass when the table is absent and the create pass when
     * it exists.
     */
    private fun recreateGalleryTable(db: Database) {
        GalleryCacheDao.dropTable(db, true)
        GalleryCacheDao.createTable(db, true)
        Logger.d(TAG, "recreating table %s", "gallery")
    }

    private fun migrateDropboxCache(db: Database) {
        // A table already named dropbox_old would make the rename fail, so the drop at the end of
        // this method is what frees the name again.
        val tempTable = "dropbox_old"

        // Renaming first frees the name dropbox for the DAO's new table, while the old rows stay
        // readable under the temporary name.
        db.execSQL("ALTER TABLE dropbox RENAME TO " + tempTable + ";")
        Logger.d(TAG, "rename table %s to %s", "dropbox", tempTable)

        DropboxCacheDao.createTable(db, true)
        Logger.d(TAG, "create table %s", "dropbox")

        // SELECT * returns every old column, and each value is then found by the DAO's column
        // name; a column missing from the old table makes getColumnIndexOrThrow throw inside the
        // try below.
        val cursor = db.rawQuery("SELECT * FROM $tempTable;", null)
        // When rawQuery returns null, no rows are copied, yet the old table is still dropped
        // below.
        if (cursor != null) {
            // All inserts for this table share one transaction, so they are kept only if
            // setTransactionSuccessful is reached before endTransaction.
            db.beginTransaction()
            try {
                while (cursor.moveToNext()) {
                    val id = cursor.getString(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Id.columnName))
                    val deleted = cursor.getInt(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Deleted.columnName))
                    // TextUtils.isEmpty is true for null as well as "". For example, id "a" with
                    // deleted 1 is skipped, id "a" with deleted 0 is copied, and a null id is
                    // skipped.
                    if (TextUtils.isEmpty(id) || deleted > 0) {
                        continue
                    }
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Path.columnName))
                    val pathDisplay = cursor.getString(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.PathDisplay.columnName))
                    val cache = cursor.getString(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Cache.columnName))
                    val time = cursor.getLong(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Time.columnName))
                    val indexed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Indexed.columnName))
                    val displayed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            DropboxCacheDao.Properties.Displayed.columnName))

                    // cols and vals grow in step, one "?" per column, and their order must match
                    // params below, because the n-th placeholder binds the n-th value.
                    val cols = ArrayList<String>()
                    val vals = ArrayList<String>()

                    cols.add(DropboxCacheDao.Properties.Id.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.Path.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.PathDisplay.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.Cache.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.Time.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.Deleted.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.Indexed.columnName)
                    vals.add("?")
                    cols.add(DropboxCacheDao.Properties.Displayed.columnName)
                    vals.add("?")

                    // With only two columns a and b, this would yield INSERT INTO dropbox (a,b)
                    // VALUES (?,?); here it lists all eight columns in the order added above.
                    val sql = String.format(
                            "INSERT INTO %s (%s) VALUES (%s);",
                            "dropbox",
                            TextUtils.join(",", cols),
                            TextUtils.join(",", vals))

                    // Every value is bound as a string, with numbers converted by toString; a time
                    // of 1500 becomes "1500". deleted is never above 0 here, because such rows
                    // were skipped.
                    val params = arrayOf<String?>(
                            id, path, pathDisplay, cache,
                            time.toString(),
                            deleted.toString(), indexed.toString(), displayed.toString())
                    db.execSQL(sql, params)
                    // params[0], params[1] and params[3] are the id, path and cache, following the
                    // column order above.
                    Logger.d(TAG, "migrate dropbox cache id=%s path=%s cache=%s", params[0], params[1], params[3]);
                }
                // Reached only when every row was inserted without an exception; only then does
                // endTransaction commit.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                // An exception on any row ends the loop and is logged, not rethrown. Because
                // success was not marked, endTransaction rolls back every insert made so far for
                // this table.
                Logger.e(TAG, e, "failed to migrate dropbox cache data")
            } finally {
                // Runs whether the loop finished or threw, so the cursor is released and the
                // transaction always ends before the drop.
                cursor.close()
                db.endTransaction()
            }
        }

        // Runs outside the transaction and whether or not the copy was committed.
        db.execSQL("DROP TABLE " + tempTable + ";")
        Logger.d(TAG, "drop table %s", tempTable);
    }

    /**
     * Follows the same rename, create, copy and drop steps as the dropbox copy. The key is fid,
     * and name and folderName are carried over as well.
     */
    private fun migrateGoogleDriveCache(db: Database) {
        val tempTable = "googledrive_old"

        db.execSQL("ALTER TABLE googledrive RENAME TO " + tempTable + ";")
        Logger.d(TAG, "rename table %s to %s", "googledrive", tempTable)

        GoogleDriveCacheDao.createTable(db, true)
        Logger.d(TAG, "create table %s", "googledrive")

        val cursor = db.rawQuery("SELECT * FROM $tempTable;", null)
        if (cursor != null) {
            db.beginTransaction()
            try {
                while (cursor.moveToNext()) {
                    val fid = cursor.getString(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Fid.columnName))
                    val deleted = cursor.getInt(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Deleted.columnName))
                    // A row needs a non-empty fid and deleted not above 0 to be copied.
                    if (TextUtils.isEmpty(fid) || deleted > 0) {
                        continue
                    }
                    val parentPath = cursor.getString(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.ParentPath.columnName))
                    val cache = cursor.getString(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Cache.columnName))
                    val time = cursor.getLong(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Time.columnName))
                    val indexed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Indexed.columnName))
                    val displayed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Displayed.columnName))
                    val name = cursor.getString(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.Name.columnName))
                    val folderName = cursor.getString(cursor.getColumnIndexOrThrow(
                            GoogleDriveCacheDao.Properties.FolderName.columnName))

                    val cols = ArrayList<String>()
                    val vals = ArrayList<String>()

                    cols.add(GoogleDriveCacheDao.Properties.Fid.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.ParentPath.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.Cache.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.Time.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.Deleted.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.Indexed.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.Displayed.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.Name.columnName)
                    vals.add("?")
                    cols.add(GoogleDriveCacheDao.Properties.FolderName.columnName)
                    vals.add("?")

                    val sql = String.format(
                            "INSERT INTO %s (%s) VALUES (%s);",
                            "googledrive",
                            TextUtils.join(",", cols),
                            TextUtils.join(",", vals))

                    // The order matches cols: fid, parentPath, cache, time, deleted, indexed,
                    // displayed, name, folderName; moving one entry would put values in the wrong
                    // columns.
                    val params = arrayOf<String?>(fid, parentPath, cache,
                            time.toString(),
                            deleted.toString(), indexed.toString(), displayed.toString(),
                            name, folderName)
                    db.execSQL(sql, params)
                    // The logged path joins params[1] and params[7]; parent "/photos" and name
                    // "a.jpg" log as "/photos/a.jpg".
                    Logger.d(TAG, "migrate Google Drive cache fid=%s path=%s cache=%s", params[0], params[1] + "/" + params[7], params[2]);
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                Logger.e(TAG, e, "failed to migrate Google Drive cache data")
            } finally {
                cursor.close()
                db.endTransaction()
            }
        }

        db.execSQL("DROP TABLE " + tempTable + ";")
        Logger.d(TAG, "drop table %s", tempTable);
    }

    /**
     * Follows the same steps as the other copies, with path as the only key and six columns in
     * all.
     */
    private fun migrateLanCache(db: Database) {
        val tempTable = "lan_old"

        db.execSQL("ALTER TABLE lan RENAME TO " + tempTable + ";")
        Logger.d(TAG, "rename table %s to %s", "lan", tempTable)

        LanCacheDao.createTable(db, true)
        Logger.d(TAG, "create table %s", "lan")

        val cursor = db.rawQuery("SELECT * FROM $tempTable;", null)
        if (cursor != null) {
            db.beginTransaction()
            try {
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(
                            LanCacheDao.Properties.Path.columnName))
                    val deleted = cursor.getInt(cursor.getColumnIndexOrThrow(
                            LanCacheDao.Properties.Deleted.columnName))
                    // Rows with a null or empty path, or with deleted above 0, are not copied.
                    if (TextUtils.isEmpty(path) || deleted > 0) {
                        continue
                    }
                    val cache = cursor.getString(cursor.getColumnIndexOrThrow(
                            LanCacheDao.Properties.Cache.columnName))
                    val time = cursor.getLong(cursor.getColumnIndexOrThrow(
                            LanCacheDao.Properties.Time.columnName))
                    val indexed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            LanCacheDao.Properties.Indexed.columnName))
                    val displayed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            LanCacheDao.Properties.Displayed.columnName))

                    val cols = ArrayList<String>()
                    val vals = ArrayList<String>()

                    cols.add(LanCacheDao.Properties.Path.columnName)
                    vals.add("?")
                    cols.add(LanCacheDao.Properties.Cache.columnName)
                    vals.add("?")
                    cols.add(LanCacheDao.Properties.Time.columnName)
                    vals.add("?")
                    cols.add(LanCacheDao.Properties.Deleted.columnName)
                    vals.add("?")
                    cols.add(LanCacheDao.Properties.Indexed.columnName)
                    vals.add("?")
                    cols.add(LanCacheDao.Properties.Displayed.columnName)
                    vals.add("?")

                    val sql = String.format(
                            "INSERT INTO %s (%s) VALUES (%s);",
                            "lan",
                            TextUtils.join(",", cols),
                            TextUtils.join(",", vals))

                    // The order matches cols: path, cache, time, deleted, indexed, displayed.
                    val params = arrayOf<String?>(path, cache,
                            time.toString(),
                            deleted.toString(), indexed.toString(), displayed.toString())
                    db.execSQL(sql, params)
                    Logger.d(TAG, "migrate Lan cache path=%s cache=%s", params[0], params[1]);
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                Logger.e(TAG, e, "failed to migrate Lan cache data")
            } finally {
                cursor.close()
                db.endTransaction()
            }
        }

        db.execSQL("DROP TABLE " + tempTable + ";")
        Logger.d(TAG, "drop table %s", tempTable);
    }

    /**
     * Follows the same steps, but a row is keyed by driveId and id together, and the new table
     * gains a LocalId column filled from them.
     */
    private fun migrateOneDriveCache(db: Database) {
        val tempTable = "onedrive_old"

        db.execSQL("ALTER TABLE onedrive RENAME TO " + tempTable + ";")
        Logger.d(TAG, "rename table %s to %s", "onedrive", tempTable)

        OneDriveCacheDao.createTable(db, true)
        Logger.d(TAG, "create table %s", "onedrive")

        val cursor = db.rawQuery("SELECT * FROM $tempTable;", null)
        if (cursor != null) {
            db.beginTransaction()
            try {
                while (cursor.moveToNext()) {
                    val driveId = cursor.getString(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.DriveId.columnName))
                    val id = cursor.getString(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Id.columnName))
                    val deleted = cursor.getInt(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Deleted.columnName))
                    // A row is skipped only when both keys are empty. driveId "" with id "x" is
                    // still copied, and so is driveId "d" with a null id.
                    if (TextUtils.isEmpty(driveId) && TextUtils.isEmpty(id)) {
                        continue
                    }
                    // Checked separately from the keys, so a row with a key but deleted above 0 is
                    // still skipped.
                    if (deleted > 0) {
                        continue
                    }
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Path.columnName))
                    val parentPathById = cursor.getString(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.ParentPathById.columnName))
                    val cache = cursor.getString(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Cache.columnName))
                    val time = cursor.getLong(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Time.columnName))
                    val indexed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Indexed.columnName))
                    val displayed = cursor.getInt(cursor.getColumnIndexOrThrow(
                            OneDriveCacheDao.Properties.Displayed.columnName))

                    val cols = ArrayList<String>()
                    val vals = ArrayList<String>()

                    // LocalId is written first and has no counterpart read from the old row; its
                    // value is computed in params below.
                    cols.add(OneDriveCacheDao.Properties.LocalId.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.DriveId.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Id.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Path.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.ParentPathById.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Cache.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Time.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Deleted.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Indexed.columnName)
                    vals.add("?")
                    cols.add(OneDriveCacheDao.Properties.Displayed.columnName)
                    vals.add("?")

                    val sql = String.format(
                            "INSERT INTO %s (%s) VALUES (%s);",
                            "onedrive",
                            TextUtils.join(",", cols),
                            TextUtils.join(",", vals))

                    // The first value binds LocalId and comes from OneDriveCache.localId over
                    // driveId and id, either of which may be null or empty at this point.
                    val params = arrayOf<String?>(
                            OneDriveCache.localId(driveId, id),
                            driveId, id, path, parentPathById, cache,
                            time.toString(),
                            deleted.toString(), indexed.toString(), displayed.toString())
                    db.execSQL(sql, params)
                    // params[0], params[3] and params[5] are the localId, path and cache,
                    // following the column order above.
                    Logger.d(TAG, "migrate OneDrive cache localId=%s path=%s cache=%s", params[0], params[3], params[5]);
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                Logger.e(TAG, e, "failed to migrate OneDrive cache data")
            } finally {
                cursor.close()
                db.endTransaction()
            }
        }

        db.execSQL("DROP TABLE " + tempTable + ";")
        Logger.d(TAG, "drop table %s", tempTable);
    }

    /**
     * Each helper works only on its own table, so the order affects only which tables are done
     * first. An exception from a rename, create, query or drop is not caught in the helpers, so it
     * leaves migrate and the later steps do not run.
     */
    override fun migrate(db: Database) {
        recreateGalleryTable(db)
        migrateDropboxCache(db)
        migrateGoogleDriveCache(db)
        migrateLanCache(db)
        migrateOneDriveCache(db)
    }
}
