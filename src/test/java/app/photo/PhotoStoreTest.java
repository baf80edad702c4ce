/*
 * Checks how PhotoStore opens the database and how LanbeTo queues save and restore under
 * Robolectric. Two tests build an older photo database file by hand, at version 10 or 11, with a
 * cached Dropbox row. They open it through PhotoStore.getDatabase and check that it ends at
 * version 13 and keeps its rows. The third test fills two named queues with gallery, Dropbox and
 * LAN descriptors, restores new queues of the same names and compares them entry by entry through
 * Gson. instrumentedPackages gives the class, and the version 10 test, sandboxes of their own, so
 * the database is opened fresh in each.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bo.fotoo.db.beans.DropboxCacheDao;
import com.bo.fotoo.db.beans.GalleryCacheDao;
import com.bo.fotoo.db.beans.GoogleDriveCacheDao;
import com.bo.fotoo.db.beans.LanCacheDao;
import com.bo.fotoo.db.beans.OneDriveCacheDao;
import com.bo.fotoo.engine.fetchers.dropbox.DropboxPhotoDescriptor;
import com.bo.fotoo.engine.fetchers.gallery.GalleryPhotoDescriptor;
import com.bo.fotoo.engine.fetchers.lan.LanPathValidator;
import com.google.gson.Gson;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import app.alarm.GsonProvider;
import app.photo2.LanbeTo;
import app.photo2.PhotoDescriptor;
import model.DaoSession;
import model.GooglePhotosAlbumCache;

// Own instrumentation set, so this class runs in a sandbox of its own where the photo database
// is opened for the first time here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.photo")
public class PhotoStoreTest {

    /** The photo database file with the tables every version from 10 on has, and a cached Dropbox row. */
    private static SQLiteDatabase olderDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The tests rely on PhotoStore.getDatabase opening this same file, so the upgrade runs on
        // what is written here.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("fotoo2"), null);
        // The wrapper lets the generated DAOs' createTable run on the raw database; false means
        // the statements carry no IF NOT EXISTS.
        StandardDatabase db = new StandardDatabase(old);
        GalleryCacheDao.createTable(db, false);
        DropboxCacheDao.createTable(db, false);
        GoogleDriveCacheDao.createTable(db, false);
        LanCacheDao.createTable(db, false);
        OneDriveCacheDao.createTable(db, false);
        // The cache path and the display path differ, so the tests can tell which column a
        // migration clears and which one it keeps.
        old.execSQL("INSERT INTO dropbox (ID, PATH, PATH_DISPLAY, CACHE, TIME, DELETED, INDEXED, DISPLAYED)"
                + " VALUES (?, ?, ?, ?, ?, 0, 1, 0)", new Object[]{"id:1", "/a.jpg", "/A.jpg", "/cache/a.jpg", 7});
        return old;
    }

    // A sandbox of its own, so the photo database opens afresh here too.
    @Test
    @Config(instrumentedPackages = {"app.photo", "app.db"})
    public void opensVersion10DatabaseKeepingItsRows() {
        SQLiteDatabase old = olderDatabase();
        old.setVersion(10);
        // The file is closed so PhotoStore can open it afresh at the version just set.
        old.close();

        // version 11 makes the Google Photos tables with the columns version 12 would add
        DaoSession session = PhotoStore.getDatabase();

        // The Dropbox row made before the upgrade must still be present.
        assertEquals("/A.jpg", session.getDropboxCacheDao().load("id:1").getPathDisplay());
        // Starting from 10, the file must end at version 13.
        assertEquals(13, ((SQLiteDatabase) session.getDatabase().getRawDatabase()).getVersion());
    }

    @Test
    public void opensVersion11DatabaseRunningTheNewerMigrations() {
        SQLiteDatabase old = olderDatabase();
        // the Google Photos tables as version 11 made them, before the quota columns
        old.execSQL("CREATE TABLE googlephotos_v2 (ID TEXT PRIMARY KEY NOT NULL, ALBUM_ID TEXT, URL TEXT,"
                + " CACHE TEXT, TIME INTEGER NOT NULL, DOWNLOAD_TIME INTEGER NOT NULL,"
                + " DELETED INTEGER NOT NULL, INDEXED INTEGER NOT NULL, DISPLAYED INTEGER NOT NULL,"
                + " NAME TEXT, ALBUM_NAME TEXT)");
        old.execSQL("CREATE TABLE googlephotos_album (ID TEXT PRIMARY KEY NOT NULL, TITLE TEXT,"
                + " UPDATED_AT INTEGER NOT NULL)");
        old.execSQL("INSERT INTO googlephotos_album (ID, TITLE, UPDATED_AT) VALUES (?, ?, ?)",
                new Object[]{"album1", "Holidays", 5});
        // At version 11 only the later upgrade steps are expected to run.
        old.setVersion(11);
        old.close();

        DaoSession session = PhotoStore.getDatabase();

        // version 12 added the quota columns and kept the rows
        GooglePhotosAlbumCache album = session.getGooglePhotosAlbumCacheDao().load("album1");
        assertEquals("Holidays", album.getTitle());
        // The album row shows 0 in the item count column that the later step adds.
        assertEquals(0, album.getItemCount());
        // The query fails if REFRESH_TIME is missing, so opening and closing the cursor is itself
        // the check.
        Cursor c = session.getDatabase().rawQuery("SELECT REFRESH_TIME FROM googlephotos_v2", null);
        c.close();
        // version 13 cleared the cached file of every Dropbox row
        assertEquals("", session.getDropboxCacheDao().load("id:1").getLocalPath());
        assertEquals("/A.jpg", session.getDropboxCacheDao().load("id:1").getPathDisplay());
        assertEquals(13, ((SQLiteDatabase) session.getDatabase().getRawDatabase()).getVersion());
        assertTrue(session.getGalleryCacheDao().queryBuilder().list().isEmpty());
    }

    @Test
    public void queueOfGalleryDropboxAndLanPhotosComesBackWholeEachProviderWithItsOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = GsonProvider.get();
        // Two queues with different names on the same context check that each keeps only its own
        // saved entries.
        LanbeTo main = new LanbeTo(context, "main");
        main.offer(new GalleryPhotoDescriptor("/dcim/a.jpg", 90, "42", "a.jpg", "Camera"));
        // Gson's fromJson reads leniently, so the single-quoted keys are accepted.
        main.offer(gson.fromJson("{'id':'id:1','dbx_path':'/b.jpg','path':'/cache/b'}", DropboxPhotoDescriptor.class));
        main.offer(gson.fromJson("{'lan_path':'smb://nas/c.jpg','path':'/cache/c'}", LanPathValidator.class));
        new LanbeTo(context, "ss").offer(new GalleryPhotoDescriptor("/dcim/d.jpg", 0, "42", "d.jpg", "Camera"));

        // the app closed and opened again: each provider's queue restored from what it saved
        LanbeTo mainAgain = new LanbeTo(context, "main");
        // These fresh objects hold nothing until restore is called on them.
        LanbeTo ssAgain = new LanbeTo(context, "ss");
        mainAgain.restore();
        ssAgain.restore();

        assertEquals(3, mainAgain.size());
        for (int i = 0; i < 3; i++) {
            // The original queues still hold their entries; polling both side by side with a zero
            // timeout checks order as well as class and content.
            PhotoDescriptor saved = main.poll(0, TimeUnit.SECONDS);
            PhotoDescriptor restored = mainAgain.poll(0, TimeUnit.SECONDS);
            assertEquals(saved.getClass(), restored.getClass());
            // Comparing the Gson output compares every serialized field without the descriptors
            // needing equals.
            assertEquals(gson.toJson(saved), gson.toJson(restored));
        }
        assertEquals(1, ssAgain.size());
        // ss gets back only its own entry and none of main's three.
        assertEquals("/dcim/d.jpg", ssAgain.poll(0, TimeUnit.SECONDS).path);
    }
}
