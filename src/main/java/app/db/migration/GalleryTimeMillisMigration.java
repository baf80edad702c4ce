/*
 * Version 8 step that discards every cached gallery row: it drops the gallery table if present and
 * creates it empty from the current greenDAO schema.
 */
package app.db.migration;

import com.bo.fotoo.db.beans.GalleryCacheDao;

import org.greenrobot.greendao.database.Database;

public class GalleryTimeMillisMigration extends Migration {

  @Override
  public String getDescription() {
    return "migration to recreate table to convert time to millis for gallery cache";
  }

  @Override
  public int getVersion() {
    return 8;
  }

  @Override
  public void migrate(Database db) {
    GalleryCacheDao.dropTable(db, true);
    GalleryCacheDao.createTable(db, true);
  }
}
