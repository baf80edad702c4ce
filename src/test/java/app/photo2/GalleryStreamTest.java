/*
 * Runs the gallery photo source under Robolectric against an in-memory media table. addPhoto
 * writes a solid-colour JPEG to the cache and appends a row to ROWS, and MediaProvider serves
 * those rows to the app's MediaStore queries. startGalleryStream selects album 42, turns the
 * gallery on, starts an activity and subscribes to the engine's main stream, collecting each Photo
 * into shown. awaitPhoto then drives the main looper until a given count has arrived. The
 * geocoding tests also run a local server fed from a places file and point the app at it through
 * system properties, which tearDown clears.
 */
package app.photo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.settings.Settings2;
import rx.Subscription;
import standin.GeocodingServer;

/**
 * The device gallery source: photos of the chosen album in the MediaStore reach the main stream;
 * next and previous move through them; the photo location comes from the reverse geocoders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStreamTest {
    /**
     * Each row holds a file path, a bucket id and a bucket name. Being static, the list outlives a
     * single test and is shared with other test classes that call addPhoto; installGallery is what
     * empties it.
     */
    public static final List<String[]> ROWS = new ArrayList<>();

    /** The MediaStore images table, served from ROWS; honours the bucket_id IN(...) filter. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Builds a fresh cursor over ROWS on each call. The selection text itself is never
            // parsed. When any selection is given, a row is kept only if its bucket id is among
            // args, so a query with args {"42"} keeps a.jpg and b.jpg and drops c.jpg in bucket 7.
            // With no selection, every row is returned.
            List<String> columns = Arrays.asList(projection);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                if (selection != null && !Arrays.asList(args).contains(row[1])) {
                    continue;
                }
                // Values are placed by column name, so the projection may list columns in any
                // order. Each of the seven columns set below must be in it, though, since indexOf
                // gives -1 for an absent name. Columns not set here stay null.
                Object[] values = new Object[projection.length];
                values[columns.indexOf(MediaStore.Images.ImageColumns.DATA)] = row[0];
                // The bucket id is text in ROWS but served as a long; a non-numeric id would throw
                // NumberFormatException here.
                values[columns.indexOf(MediaStore.Images.ImageColumns.BUCKET_ID)] = Long.parseLong(row[1]);
                values[columns.indexOf(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)] = row[2];
                // Orientation and the date values are identical for every row, so ordering by date
                // cannot tell these photos apart; OptionDialogsTextTest overrides the modified
                // date for that reason.
                values[columns.indexOf(MediaStore.Images.ImageColumns.ORIENTATION)] = 0;
                values[columns.indexOf(MediaStore.Images.ImageColumns.DATE_MODIFIED)] = 1700000000;
                values[columns.indexOf(MediaStore.Images.ImageColumns.DATE_ADDED)] = 1700000000;
                values[columns.indexOf(MediaStore.Images.ImageColumns.DATE_TAKEN)] = 0;
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Photos from the main stream in arrival order. It is synchronized because the test thread
     * reads its size while the subscription adds to it.
     */
    private final List<Photo> shown = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<Activity> activity;
    private Subscription subscription;
    private GeocodingServer geocoder;

    /**
     * Writes a 120 by 120 JPEG filled with color under cache/DCIM and registers it in ROWS with
     * bucket name Camera. The returned path is also the DATA value that tests compare with
     * Photo.path.
     */
    public static String addPhoto(String name, String bucketId, int color) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ROWS.add(new String[]{file.getPath(), bucketId, "Camera"});
        return file.getPath();
    }

    /**
     * Alternates draining the main looper and sleeping 50 ms, for up to 400 rounds (about 20 s),
     * until count photos have arrived. It then asserts exactly count, so an extra photo also
     * fails. It returns the count-th photo: awaitPhoto(2) returns shown.get(1).
     */
    private Photo awaitPhoto(int count) throws InterruptedException {
        for (int i = 0; i < 400 && shown.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, shown.size());
        return shown.get(count - 1);
    }

    /** An empty gallery behind the media provider, with the read permissions granted. */
    @Before
    public void setUp() {
        installGallery();
    }

    /**
     * Clears ROWS, registers MediaProvider under the media authority and grants both media read
     * permissions. It is public and static so other test classes can reuse the same table.
     */
    public static void installGallery() {
        ROWS.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
    }

    @After
    public void tearDown() {
        // The server is stopped and both URL properties cleared only when a geocoder test ran.
        // Afterwards the stream is unsubscribed, the gallery is turned off, and the activity is
        // taken down through pause, stop and destroy.
        if (geocoder != null) {
            geocoder.stop();
            System.clearProperty("fotoo.osm.url");
            System.clearProperty("fotoo.bigdatacloud.url");
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
        Settings2.getPrefs().edit().putBoolean("gallery", false).commit();
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    private PhotoEngine startGalleryStream() {
        // Album 42 and the gallery switch are stored before the activity starts and the stream is
        // subscribed, so the engine sees the gallery source from the start. Only photos added with
        // bucket id 42 qualify.
        Settings2.addGalleryAlbums(Collections.singletonList("42"));
        Settings2.getPrefs().edit().putBoolean("gallery", true).commit();
        activity = Robolectric.buildActivity(Activity.class).setup();
        PhotoEngine engine = PhotoEngine.getInstance();
        subscription = engine.getMainStream().getPhotos().subscribe(shown::add);
        return engine;
    }

    /** A photo taken at the Louvre, and the geocoding stand-in knowing it and one other place. */
    private void addLouvrePhotoAndGeocoder() throws Exception {
        // Adds the photo to album 42 and writes GPS tags with the coordinates of the first
        // places.tsv row, so a reverse lookup for this photo hits that row.
        ExifInterface exif = new ExifInterface(addPhoto("louvre.jpg", "42", Color.RED));
        exif.setLatLong(48.8606, 2.3376);
        exif.saveAttributes();
        File places = new File(RuntimeEnvironment.getApplication().getCacheDir(), "places");
        places.mkdirs();
        // Tab-separated rows that begin with latitude and longitude. The second row is a place the
        // photo is not at, and its fourth field is empty.
        Files.write(new File(places, "places.tsv").toPath(),
                ("48.8606\t2.3376\tLouvre\tRue de Rivoli\tParis\tFrance\tFR\tParis\tIle-de-France\n"
                        + "35.6586\t139.7454\tTokyo Tower\t\tMinato\tJapan\tJP\tTokyo\tTokyo\n")
                        .getBytes(StandardCharsets.UTF_8));
        geocoder = new GeocodingServer(places);
    }

    @Test
    public void galleryAlbumPhotosReachTheMainStreamAndNextAndPreviousMoveThroughThem() throws Exception {
        addPhoto("a.jpg", "42", Color.RED);
        addPhoto("b.jpg", "42", Color.GREEN);
        String other = addPhoto("c.jpg", "7", Color.BLUE);
        PhotoEngine engine = startGalleryStream();

        // on launch a blurred copy comes first, then the photo itself
        Photo blurred = awaitPhoto(1);
        // The second photo is the sharp copy of the first. It has the same title, the parent name
        // Camera from ROWS and a name equal to its file name, and it is never the bucket 7 photo.
        Photo first = awaitPhoto(2);
        assertNotNull(first.thumbnail);
        assertEquals(blurred.title, first.title);
        assertEquals("Camera", first.parentName);
        assertEquals(new File(first.path).getName(), first.name);
        assertNotEquals(other, first.path);

        // skipMain moves on, so the third photo must be a different album 42 file.
        engine.skipMain();
        Photo second = awaitPhoto(3);
        assertNotEquals(first.path, second.path);
        assertNotEquals(other, second.path);

        // retryMain goes back, so the fourth photo is again the first photo's file.
        engine.retryMain();
        Photo previous = awaitPhoto(4);
        assertEquals(first.path, previous.path);
    }

    @Test
    public void fullLocationComesFromOpenStreetMap() throws Exception {
        addLouvrePhotoAndGeocoder();
        // The OpenStreetMap URL points at the local server before the stream starts. With flag
        // value 8, the test expects the third, fourth and seventh fields of the Louvre row joined
        // by commas.
        System.setProperty("fotoo.osm.url", geocoder.url());
        Settings2.setDecorPhotoDetailsFlags(8);
        startGalleryStream();

        assertEquals("Louvre, Rue de Rivoli, FR", awaitPhoto(2).source);
    }

    @Test
    public void shortLocationFallsBackToBigDataCloudWhenOpenStreetMapFails() throws Exception {
        addLouvrePhotoAndGeocoder();
        // OpenStreetMap is pointed at loopback port 1, where the test expects the connection to
        // fail, and BigDataCloud at the local server. With flag value 16, the expected text is the
        // shorter Paris, FR.
        System.setProperty("fotoo.osm.url", "http://127.0.0.1:1");
        System.setProperty("fotoo.bigdatacloud.url", geocoder.url());
        Settings2.setDecorPhotoDetailsFlags(16);
        startGalleryStream();

        assertEquals("Paris, FR", awaitPhoto(2).source);
    }

    @Test
    public void withoutPhotoPermissionTheGallerySettingTurnsOff() throws Exception {
        // Denies both media permissions that setUp granted. The loop below then polls the gallery
        // preference for up to 200 rounds of 50 ms, waiting for the app to switch it off.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        addPhoto("a.jpg", "42", Color.RED);
        startGalleryStream();

        for (int i = 0; i < 200 && Settings2.getGallery().get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(Settings2.getGallery().get());
    }
}
