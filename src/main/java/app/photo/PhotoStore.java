/*
 * Keeps one process-wide database session: initialize stores a helper built from the Context, and
 * the first getDatabase call opens the writable database through it and creates the session every
 * later call returns. Calling getDatabase before initialize fails with a NullPointerException
 * inside holder class initialization, and calling initialize after the session exists does not
 * change it.
 */
package app.photo;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.db.migration.Migration;
import model.DaoSession;
import model.LanTables;
import org.greenrobot.greendao.database.Database;
import logging.Logger;

public class PhotoStore {

    @SuppressLint("StaticFieldLeak")
    private static PhotoDbHelper instance;

    public static void initialize(Context context) {
        instance = new PhotoDbHelper(context, "fotoo2");
    }

    public static DaoSession getDatabase() {
        return DatabaseHolder.database;
    }


    // The session is opened on first access, after initialize() has set the helper.
    private static final class DatabaseHolder {

        /**
         * Class initialization runs once under the JVM's lock, so concurrent first callers share
         * one session.
         */
        static final DaoSession database = new LanTables(instance.getWritableDb()).newSession();

    }

    private static class PhotoDbHelper extends LanTables.DbHelper {

        PhotoDbHelper(Context context, String dbName) {
            super(context, dbName);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
            Logger.info("PhotoStore", "upgrade db from version %d to %d", oldVersion, newVersion);
            try {
                // Apply every migration that is newer than the old schema version.
                for (Migration migration : Migration.Companion.getMigrations()) {
                    // Runs migrations in list order, skipping any at or below the old version;
                    // e.g. oldVersion 3 with versions 2, 4, 5 runs 4 then 5.
                    if (migration.getVersion() > oldVersion) {
                        Logger.info("PhotoStore", "executing migration [%s]: %s", migration.getClass().getSimpleName(),
                                migration.getDescription());
                        migration.migrate(db);
                    }
                }
            } catch (Exception e) {
                // Any failure stops the loop, falls back to dropAllTables then createAllTables,
                // and reports the exception to Crashlytics without rethrowing, so the upgrade
                // itself does not fail.
                Logger.error("PhotoStore", "failed to migrate db, drop all tables and recreate");
                LanTables.dropAllTables(db, true);
                createAllTables(db);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
