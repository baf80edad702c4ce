/*
 * Adds two TEXT columns to the existing googledrive table, named by GoogleDriveCacheDao's Name and
 * FolderName properties, and logs each one; migrate only delegates to that step and the class
 * reports version 4.
 */
package app.db.migration;

import com.bo.fotoo.db.beans.GoogleDriveCacheDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import logging.Logger;

public class FileAndFolderNameMigration extends Migration {

  private final String tag = getClass().getSimpleName();

  @Override
  public String getDescription() {
    return "migration to support image file name and folder name";
  }

  @Override
  public int getVersion() {
    return 4;
  }

  /**
   * Existing rows get NULL in both new columns. SQLite rejects ADD COLUMN for a name the table
   * already has, so running this twice throws.
   */
  private void addFileAndFolderColumns(Database db) {
    Property nameProperty = GoogleDriveCacheDao.Properties.Name;
    db.execSQL("ALTER TABLE googledrive ADD COLUMN '" + nameProperty.columnName + "' TEXT;");
    Logger.info(tag, "add column %s to table %s", nameProperty.columnName, "googledrive");
    Property folderNameProperty = GoogleDriveCacheDao.Properties.FolderName;
    db.execSQL("ALTER TABLE googledrive ADD COLUMN '" + folderNameProperty.columnName + "' TEXT;");
    Logger.info(tag, "add column %s to table %s", folderNameProperty.columnName, "googledrive");
  }

  @Override
  public void migrate(Database db) {
    addFileAndFolderColumns(db);
  }
}
