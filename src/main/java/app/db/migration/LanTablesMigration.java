/*
 * Version 3 step that creates the LAN cache tables through LanTables.createTables; no table is
 * dropped and no row is copied.
 */
package app.db.migration;

import org.greenrobot.greendao.database.Database;
import model.LanTables;

public class LanTablesMigration extends Migration {

  @Override
  public String getDescription() {
    return "migration to fix missing tables for lan cache";
  }

  @Override
  public int getVersion() {
    return 3;
  }

  @Override
  public void migrate(Database db) {
    LanTables.createTables(db, true);
  }
}
