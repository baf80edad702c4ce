/*
 * Version 6 step that creates the OneDrive cache table if it does not yet exist, leaving any
 * existing table and its rows untouched, and logs the step.
 */
package app.db.migration;

import com.bo.fotoo.db.beans.OneDriveCacheDao;

import org.greenrobot.greendao.database.Database;
import logging.Logger;

public class OneDriveSupportMigration extends Migration {

  @Override
  public String getDescription() {
    return "migration to support one drive";
  }

  @Override
  public int getVersion() {
    return 6;
  }

  @Override
  public void migrate(Database db) {
    OneDriveCacheDao.createTable(db, true);
    Logger.info("SupportOneDriveMigration", "create one drive cache table");
  }
}
