/*
 * Version 2 step that reshapes four cache tables in a fixed order. Gallery is created only if
 * missing, and dropbox is dropped and recreated empty. Googledrive and lan are each renamed aside,
 * recreated from the current schema, refilled from the renamed copy and then dropped. The copy
 * keeps only rows whose id and cache are both non-empty, derives hashId from the id's
 * String.hashCode, and marks each row indexed and not yet displayed. An exception outside the copy
 * loops ends migrate before the later steps run.
 */
package app.db.migration;

import android.database.Cursor;
import android.text.TextUtils;

import com.bo.fotoo.db.beans.DropboxCacheDao;
import com.bo.fotoo.db.beans.GalleryCacheDao;
import com.bo.fotoo.db.beans.GoogleDriveCacheDao;
import com.bo.fotoo.db.beans.LanCacheDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class MemoryUtilizationMigration extends Migration {

  /**
   * Simple class name, used as the tag for every log line this migration writes.
   */
  private final String tag = getClass().getSimpleName();

  @Override
  public String getDescription() {
    return "migration for memory utilization improvement while indexing";
  }

  @Override
  public int getVersion() {
    return 2;
  }

  /**
   * createTable with true issues CREATE TABLE IF NOT EXISTS, so an existing gallery table and its
   * rows are left as they are.
   */
  private void recreateGalleryTable(Database db) {

    // Create gallery cache table
    GalleryCacheDao.createTable(db, true);
    Logger.info(tag, "create table %s", "gallery");
  }

  /**
   * Plain DROP TABLE requires dropbox to exist; if it does not, execSQL throws and the Google
   * Drive and LAN steps never run. All Dropbox rows are discarded.
   */
  private void recreateDropboxTable(Database db) {

    // Drop and recreate dropbox cache table
    db.execSQL("DROP TABLE dropbox;");
    Logger.info(tag, "drop table %s", "dropbox");
    DropboxCacheDao.createTable(db, true);
    Logger.info(tag, "create table %s", "dropbox");
  }


  private void migrateGoogleDriveTable(Database db) {

    // The rename has to come before createTable. While the table is still named googledrive, the
    // IF NOT EXISTS create would do nothing and the old layout would stay.
    String oldTable = "googledrive_old";

    // Rename Google Drive cache table
    db.execSQL("ALTER TABLE googledrive RENAME TO " + oldTable + ";");
    Logger.info(tag, "rename table %s to %s", "googledrive", oldTable);

    // Create new Google Drive table
    GoogleDriveCacheDao.createTable(db, true);
    Logger.info(tag, "create table %s", "googledrive");

    // Migrate Google Drive cache data
    Cursor c = db.rawQuery("SELECT * FROM " + oldTable + ";", null);
    // Columns are read by the new schema's names, so the old table must have columns named like
    // the Fid, Cache, Time and Deleted properties. A missing one makes getColumnIndexOrThrow throw
    // IllegalArgumentException, which the catch below logs.
    if (c != null) {
      // All inserts share one transaction, so they commit together or not at all.
      db.beginTransaction();
      try {
        while (c.moveToNext()) {
          Property col;

          col = GoogleDriveCacheDao.Properties.Fid;
          String fid = c.getString(c.getColumnIndexOrThrow(col.columnName));

          col = GoogleDriveCacheDao.Properties.Cache;
          String cache = c.getString(c.getColumnIndexOrThrow(col.columnName));

          col = GoogleDriveCacheDao.Properties.Time;
          long time = c.getLong(c.getColumnIndexOrThrow(col.columnName));

          col = GoogleDriveCacheDao.Properties.Deleted;
          int deleted = c.getInt(c.getColumnIndexOrThrow(col.columnName));

          // Rows whose fid or cache is null or empty are skipped and are gone once the old table
          // is dropped.
          if (!TextUtils.isEmpty(fid) && !TextUtils.isEmpty(cache)) {

            // Names and placeholders are added in pairs, seven of each, in the same order as the
            // values array below; adding a column means changing all three.
            List<String> columns = new ArrayList<>();
            List<String> params = new ArrayList<>();

            columns.add("hashId");
            params.add("?");

            columns.add(GoogleDriveCacheDao.Properties.Fid.columnName);
            params.add("?");

            columns.add(GoogleDriveCacheDao.Properties.Cache.columnName);
            params.add("?");

            columns.add(GoogleDriveCacheDao.Properties.Time.columnName);
            params.add("?");

            columns.add(GoogleDriveCacheDao.Properties.Deleted.columnName);
            params.add("?");

            columns.add(GoogleDriveCacheDao.Properties.Indexed.columnName);
            params.add("?");

            columns.add(GoogleDriveCacheDao.Properties.Displayed.columnName);
            params.add("?");

            // Yields INSERT INTO googledrive with the seven column names comma-joined and VALUES
            // (?,?,?,?,?,?,?).
            String sql = String.format("INSERT INTO %s (%s) VALUES (%s);",
                "googledrive",
                TextUtils.join(",", columns),
                TextUtils.join(",", params));

            // hashId is fid.hashCode() as decimal text; for example, fid ab gives 97*31+98 = 3105.
            // Every value is bound as a string, and each copied row is marked indexed 1 and
            // displayed 0.
            String[] values = new String[]{
                String.valueOf(fid.hashCode()),
                fid,
                cache,
                String.valueOf(time),
                String.valueOf(deleted),
                "1", // indexed
                "0"  // displayed
            };

            db.execSQL(sql, values);
            Logger.info(tag, "migrate google drive cache fid=%s cache=%s deleted=%s", values[1], values[2], values[4]);
          }
        }
        // Reached only when every row was inserted; without it endTransaction rolls all inserts
        // back.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.error(tag, e, "failed to migrate google drive cache data");
      } finally {
        // Runs on both paths: the cursor is closed and the transaction ends, committing or rolling
        // back. The old table is then dropped whether or not the copy committed.
        c.close();
        db.endTransaction();
      }
    }

    // Drop old table
    db.execSQL("DROP TABLE " + oldTable + ";");
    Logger.info(tag, "drop table %s", oldTable);
  }

  /**
   * Same rename, create, copy and drop sequence as the Google Drive step, but keyed by Path. The
   * path lands in the local fid, and its hashCode becomes hashId.
   */
  private void migrateLanTable(Database db) {

    String oldTable = "lan_old";

    // Rename LAN cache table
    db.execSQL("ALTER TABLE lan RENAME TO " + oldTable + ";");
    Logger.info(tag, "rename table %s to %s", "lan", oldTable);

    // Create new LAN table
    LanCacheDao.createTable(db, true);
    Logger.info(tag, "create table %s", "lan");

    // Migrate LAN cache data
    Cursor c = db.rawQuery("SELECT * FROM " + oldTable + ";", null);
    // Columns are read by the new LAN schema's names, so the renamed table must carry path, cache,
    // time and deleted columns under those names.
    if (c != null) {
      db.beginTransaction();
      try {
        while (c.moveToNext()) {
          Property col;

          col = LanCacheDao.Properties.Path;
          String fid = c.getString(c.getColumnIndexOrThrow(col.columnName));

          col = LanCacheDao.Properties.Cache;
          String cache = c.getString(c.getColumnIndexOrThrow(col.columnName));

          col = LanCacheDao.Properties.Time;
          long time = c.getLong(c.getColumnIndexOrThrow(col.columnName));

          col = LanCacheDao.Properties.Deleted;
          int deleted = c.getInt(c.getColumnIndexOrThrow(col.columnName));

          // Rows with a null or empty path or cache are skipped.
          if (!TextUtils.isEmpty(fid) && !TextUtils.isEmpty(cache)) {

            List<String> columns = new ArrayList<>();
            List<String> params = new ArrayList<>();

            columns.add("hashId");
            params.add("?");

            columns.add(LanCacheDao.Properties.Path.columnName);
            params.add("?");

            columns.add(LanCacheDao.Properties.Cache.columnName);
            params.add("?");

            columns.add(LanCacheDao.Properties.Time.columnName);
            params.add("?");

            columns.add(LanCacheDao.Properties.Deleted.columnName);
            params.add("?");

            columns.add(LanCacheDao.Properties.Indexed.columnName);
            params.add("?");

            columns.add(LanCacheDao.Properties.Displayed.columnName);
            params.add("?");

            String sql = String.format("INSERT INTO %s (%s) VALUES (%s);",
                "lan",
                TextUtils.join(",", columns),
                TextUtils.join(",", params));

            String[] values = new String[]{
                String.valueOf(fid.hashCode()),
                fid,
                cache,
                String.valueOf(time),
                String.valueOf(deleted),
                "1", // indexed
                "0"  // displayed
            };

            db.execSQL(sql, values);
            Logger.info(tag, "migrate lan cache fid=%s cache=%s deleted=%s", values[1], values[2], values[4]);
          }
        }
        // As above, the inserts commit only if every one succeeded.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        Logger.error(tag, e, "failed to migrate lan cache data");
      } finally {
        c.close();
        db.endTransaction();
      }
    }

    // Drop old table
    db.execSQL("DROP TABLE " + oldTable + ";");
    Logger.info(tag, "drop table %s", oldTable);
  }

  @Override
  public void migrate(Database db) {
    recreateGalleryTable(db);
    recreateDropboxTable(db);
    migrateGoogleDriveTable(db);
    migrateLanTable(db);
  }
}
