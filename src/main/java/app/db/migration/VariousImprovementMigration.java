/*
 * Version 5 step that makes three table changes in order. It drops any instagram table, and
 * schedules background deletion of every cached file named in googledrive before dropping and
 * recreating that table empty. Last, it drops and recreates the gallery table empty. File deletion
 * runs on the RxJava io scheduler and may still be running after migrate returns.
 */
package app.db.migration;

import android.database.Cursor;
import android.text.TextUtils;

import app.subscriber.LoggingSubscriber;
import com.bo.fotoo.db.beans.GalleryCacheDao;
import com.bo.fotoo.db.beans.GoogleDriveCacheDao;
import rx.schedulers.Schedulers;
import org.greenrobot.greendao.database.Database;
import rx.Observable;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VariousImprovementMigration extends Migration {

  @Override
  public String getDescription() {
    return "migration to modify gallery/google drive cache table for various improvement";
  }

  @Override
  public int getVersion() {
    return 5;
  }

  private void dropInstagramTable(Database db) {
    // IF EXISTS makes this a no-op when the table is absent.
    db.execSQL("DROP TABLE IF EXISTS \"instagram\"");
    Logger.info("VariousImprovementMigration", "drop instagram table");
  }

  /**
   * Returns Void null so it fits Observable.fromCallable; missing files and failed deletes are
   * passed over silently.
   */
  private static Void deleteGoogleDrivePhotos(List<String> paths) throws Exception {
    String tag = "VariousImprovementMigration";
    for (String path : paths) {
      File file = new File(path);
      if (file.exists() && file.delete()) {
        Logger.info(tag, "delete google drive photo cache: %s", path);
      }
    }
    return null;
  }

  /**
   * The googledrive table is dropped right after the deletion is scheduled, not after the files
   * are gone, and all of its rows are discarded.
   */
  private void recreateGoogleDriveTable(Database db) {

    // Delete google drive photos
    Cursor c = db.rawQuery("SELECT * FROM googledrive;", null);
    // rawQuery on a missing googledrive table throws, so this step expects the table to exist.
    if (c != null) {
      List<String> cachePaths = new ArrayList<>();
      try {
        while (c.moveToNext()) {
          String cache = c.getString(c.getColumnIndexOrThrow(GoogleDriveCacheDao.Properties.Cache.columnName));
          if (!TextUtils.isEmpty(cache)) {
            cachePaths.add(cache);
          }
        }
      } finally {
        c.close();
      }

      // Nothing is scheduled when no row has a cache path; otherwise the finished list, already
      // detached from the cursor, goes to the io thread.
      if (cachePaths.size() > 0) {
        Observable.fromCallable(() -> deleteGoogleDrivePhotos(cachePaths))
            .subscribeOn(Schedulers.io())
            .subscribe(new LoggingSubscriber<Void>("VariousImprovementMigration") {
              @Override
              public void onNext(Void aVoid) {
              }
            });
      }
    }

    // Recreate google drive cache table
    GoogleDriveCacheDao.dropTable(db, true);
    Logger.info("VariousImprovementMigration", "drop google drive cache table");
    GoogleDriveCacheDao.createTable(db, true);
    Logger.info("VariousImprovementMigration", "recreate google drive cache table");
  }

  private void recreateGalleryTable(Database db) {

    // Recreate gallery cache table
    GalleryCacheDao.dropTable(db, true);
    Logger.info("VariousImprovementMigration", "drop gallery cache table");
    GalleryCacheDao.createTable(db, true);
    Logger.info("VariousImprovementMigration", "recreate gallery cache table");
  }

  @Override
  public void migrate(Database db) {
    dropInstagramTable(db);
    recreateGoogleDriveTable(db);
    recreateGalleryTable(db);
  }
}
