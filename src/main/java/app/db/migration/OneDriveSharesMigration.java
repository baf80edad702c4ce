/*
 * Version 7 step that collects every non-empty cache file path from the onedrive table and starts
 * deleting those files on the RxJava io scheduler. It then drops the onedrive table and recreates
 * it empty. migrate returns without waiting for the deletions to finish.
 */
package app.db.migration;

import android.database.Cursor;
import android.text.TextUtils;

import app.subscriber.LoggingSubscriber;
import com.bo.fotoo.db.beans.OneDriveCacheDao;
import rx.schedulers.Schedulers;
import org.greenrobot.greendao.database.Database;
import rx.Observable;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OneDriveSharesMigration extends Migration {

  @Override
  public String getDescription() {
    return "migration to modify onedrive cache table to support shared folders and files";
  }

  @Override
  public int getVersion() {
    return 7;
  }

  /**
   * Returns Void null only so it can serve as a Callable. Paths whose file is missing or fails to
   * delete are passed over, and only successful deletes are logged.
   */
  private static Void deleteOneDrivePhotos(List<String> paths) throws Exception {
    String tag = "SupportOneDriveSharesMigration";
    for (String path : paths) {
      File file = new File(path);
      if (file.exists() && file.delete()) {
        Logger.info(tag, "delete onedrive photo cache: %s", path);
      }
    }
    return null;
  }

  private void migrateOneDriveShares(Database db) {
    Cursor c = db.rawQuery("SELECT * FROM onedrive;", null);
    // If rawQuery returns null, no files are deleted, but the table is still dropped with IF
    // EXISTS and recreated below.
    if (c != null) {
      // The list is filled and the cursor closed before the background work starts, so that work
      // touches only plain paths and never the cursor or database.
      List<String> cachePaths = new ArrayList<>();
      try {
        while (c.moveToNext()) {
          String cache = c.getString(c.getColumnIndexOrThrow(OneDriveCacheDao.Properties.Cache.columnName));
          if (!TextUtils.isEmpty(cache)) {
            cachePaths.add(cache);
          }
        }
      } finally {
        c.close();
      }

      // Delete the cached photo files in the background
      if (cachePaths.size() > 0) {
        Observable.fromCallable(() -> deleteOneDrivePhotos(cachePaths))
            .subscribeOn(Schedulers.io())
            .subscribe(new LoggingSubscriber<Void>("SupportOneDriveSharesMigration") {
              @Override
              public void onNext(Void aVoid) {
              }
            });
      }
    }

    // Recreate OneDrive cache table
    OneDriveCacheDao.dropTable(db, true);
    Logger.info("SupportOneDriveSharesMigration", "drop onedrive cache table");
    OneDriveCacheDao.createTable(db, true);
    Logger.info("SupportOneDriveSharesMigration", "recreate onedrive cache table");
  }

  @Override
  public void migrate(Database db) {
    migrateOneDriveShares(db);
  }
}
