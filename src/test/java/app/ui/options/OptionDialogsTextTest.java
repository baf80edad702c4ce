/*
 * Drives the Settings screen under Robolectric. openFromSettings clicks a row, drains the main
 * looper and takes the latest dialog, and each dialog or screen is checked by
 * DialogTextTest.assertReadable against an expected line. The ordering test reuses
 * GalleryStreamTest's media table through DatedMediaProvider, which gives each photo its own
 * modified time from MODIFIED. It picks the newest-first order in the dialog, then starts the
 * gallery stream. tearDown unsubscribes and clears every preference, so no setting leaks into the
 * next test.
 */
package app.ui.options;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.FTSettingsActivity;
import com.bo.fotoo.ui.settings.activehours.FTActiveHoursSettingsActivity;
import com.bo.fotoo.ui.settings.contentfilter.FTContentFilterSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.photo2.GalleryStreamTest;
import app.photo2.Photo;
import app.photo2.PhotoEngine;
import app.settings.Settings2;
import rx.Subscription;
import ui.dialog.DialogTextTest;

/**
 * The photo order, display effect, cache and update interval dialogs as Settings opens them, and
 * the content filter and active hours screens: each reads on its own panel; the order labelled
 * newest-first shows the newest photo first.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionDialogsTextTest {
    /**
     * Maps a file path to its modified time in seconds, for DatedMediaProvider. It is static
     * because Robolectric creates the provider instance, not the test.
     */
    private static final Map<String, Integer> MODIFIED = new HashMap<>();

    /** The gallery's media table, each photo with its own time (seconds). */
    public static class DatedMediaProvider extends GalleryStreamTest.MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Starts from the base provider's rows, so bucket filtering and the other columns are
            // kept. Each row is then copied into a new cursor with DATE_MODIFIED replaced.
            Cursor rows = super.query(uri, projection, selection, args, sort);
            int path = rows.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int modified = rows.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            MatrixCursor cursor = new MatrixCursor(projection);
            while (rows.moveToNext()) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) {
                    // String columns are copied as strings and the rest as longs, matching what
                    // the base provider put in: path and bucket name are text, while bucket id,
                    // orientation and dates are numbers.
                    values[i] = rows.getType(i) == Cursor.FIELD_TYPE_STRING ? rows.getString(i) : rows.getLong(i);
                }
                // A path missing from MODIFIED gets a null modified time.
                values[modified] = MODIFIED.get(rows.getString(path));
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    private Subscription subscription;

    @After
    public void tearDown() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        Settings2.getPrefs().edit().clear().commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openFromSettings(Activity settings, int row) {
        settings.findViewById(row).performClick();
        // The idle lets the dialog opened by the click show before the latest one is taken.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the dialog of a Settings row, checks it reads, and closes it. */
    private static void assertReadableFromSettings(Activity settings, int row, String screen, String expected)
            throws InterruptedException {
        Dialog dialog = openFromSettings(settings, row);
        DialogTextTest.assertReadable(screen, dialog.getWindow().getDecorView(), expected);
        dialog.dismiss();
    }

    @Test
    public void optionDialogsAndFilterScreensRead() throws Exception {
        // Preferences are written before the Settings activity is built, so its rows and dialogs
        // start from these values; tearDown clears them.
        Settings2.getPrefs().edit().putInt("photo_order", 4).putInt("display_effect", 3)
                .putBoolean("active_hours", true).commit();
        Activity settings = Robolectric.buildActivity(FTSettingsActivity.class).setup().get();

        assertReadableFromSettings(settings, R.id.photo_order_layout, "PhotoOrderDialog", "Resume where it left off");
        assertReadableFromSettings(settings, R.id.display_effect_layout, "DisplayEffectDialog", "Animation speed");
        assertReadableFromSettings(settings, R.id.cache_layout, "CacheOptionsDialog", "Clear the cache");
        assertReadableFromSettings(settings, R.id.update_interval_layout, "UpdateIntervalDialog", "Auto update");

        Activity filter = Robolectric.buildActivity(FTContentFilterSettingsActivity.class).setup().get();
        DialogTextTest.assertReadable("ContentFilter", filter.getWindow().getDecorView(), "Match the screen orientation");
        Activity hours = Robolectric.buildActivity(FTActiveHoursSettingsActivity.class).setup().get();
        DialogTextTest.assertReadable("ActiveHours", hours.getWindow().getDecorView(), "Show photos only during active hours");
    }

    @Test
    public void newestFirstShowsTheNewestPhotoFirst() throws Exception {
        // installGallery empties ROWS and grants the media permissions. The dated provider is then
        // set up for the same media authority, so queries return per-photo times.
        GalleryStreamTest.installGallery();
        Robolectric.setupContentProvider(DatedMediaProvider.class, "media");
        // The modified times are 1600000000 for a.jpg, 1500000000 for z.jpg and 1700000000 for
        // m.jpg. m.jpg is newest, but neither the added order (a, z, m) nor name order (a, m, z)
        // puts it first, so only newest-first makes it the first photo.
        MODIFIED.put(GalleryStreamTest.addPhoto("a.jpg", "42", Color.RED), 1600000000);
        MODIFIED.put(GalleryStreamTest.addPhoto("z.jpg", "42", Color.GREEN), 1500000000);
        String newest = GalleryStreamTest.addPhoto("m.jpg", "42", Color.BLUE);
        MODIFIED.put(newest, 1700000000);

        Activity settings = Robolectric.buildActivity(FTSettingsActivity.class).setup().get();
        Dialog order = openFromSettings(settings, R.id.photo_order_layout);
        RecyclerView list = order.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row is matched by its label text, so the position of the option in the list
            // doesn't matter.
            if ("Newest first".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.labelText)).getText())) {
                list.getChildAt(i).performClick();
            }
        }
        idle();
        // The order is chosen and the dialog's title clicked before the gallery is switched on, so
        // the stream starts under the new order.
        order.findViewById(R.id.title_text).performClick();
        idle();

        Settings2.addGalleryAlbums(Collections.singletonList("42"));
        Settings2.getPrefs().edit().putBoolean("gallery", true).commit();
        Robolectric.buildActivity(Activity.class).setup();
        List<Photo> shown = Collections.synchronizedList(new ArrayList<>());
        subscription = PhotoEngine.getInstance().getMainStream().getPhotos().subscribe(shown::add);
        // a blurred copy comes first, then the photo itself
        for (int i = 0; i < 400 && shown.size() < 2; i++) {
            idle();
            Thread.sleep(50);
        }
        // Index 1 is the sharp photo that follows the blurred copy; the loop above waits up to 400
        // rounds of 50 ms for both.
        assertEquals(newest, shown.get(1).path);
    }
}
