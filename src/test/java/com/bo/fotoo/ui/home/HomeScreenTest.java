/*
 * Robolectric tests that launch the home screen through HomeScreenHost, which starts the splash
 * activity, follows the intent it fires and drives renderer frames by hand alongside the main
 * looper. Each test seeds gallery photos and settings, launches, then taps, presses keys or turns
 * the device, polling with run until a view appears or a dialog opens. With no source, a tap
 * brings up the source guide, whose rows open each source's setup. With gallery photos, playback
 * runs, the first pause shows the gesture guide, and using up the free skips leads to the premium
 * offer.
 */
package com.bo.fotoo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dropbox.setup.DropboxSetupDialog;
import app.gallery.setup.GallerySetupDialog;
import app.googlephotos.setup.GooglePhotosSetupDialog;
import app.lan.LanSetupDialog;
import app.mibevan.StreamSetupDialog;
import app.onedrive.setup.OneMibeVanDialog;
import app.photo2.GalleryStreamTest;
import app.settings.FeatureGate;
import app.ui.options.GoPremiumDialog;
import app.settings.Settings2;
import ui.dialog.DialogTextTest;

/** The home screen as the launcher starts it: the first-run guide, playback, the pause menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it stays null when a
     * test fails before launch, which tearDown checks.
     */
    private ActivityController<? extends Activity> controller;
    private HomeScreenHost host;

    @Before
    public void setUp() {
        // Called before every test, ahead of the photos that tests add with
        // GalleryStreamTest.addPhoto.
        GalleryStreamTest.installGallery();
    }

    @After
    public void tearDown() {
        // Clears the flag that enableGallery sets, committing synchronously so the reset is
        // written before the next test starts.
        Settings2.getPrefs().edit().putBoolean("gallery", false).commit();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private Activity launch() throws Exception {
        host = new HomeScreenHost();
        controller = host.controller;
        // 3000 ms is 30 rounds of a frame plus 100 ms of main-looper time before any test touches
        // the screen.
        run(3000);
        return host.home;
    }

    /**
     * The host steps in 100 ms slices starting at 0, so 250 runs three frames (t = 0, 100, 200),
     * 50 still runs one, and 0 runs none.
     */
    private void run(long millis) throws InterruptedException {
        host.run(millis);
    }

    /**
     * False both for an id missing from the layout and for a view hidden itself or through any
     * ancestor, since isShown checks the whole parent chain.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * At most 100 rounds of 100 ms, about 10 s of simulated time, then the assert names the
     * resource entry, so a timeout says which view never came up.
     */
    private void awaitShown(Activity activity, int id) throws InterruptedException {
        for (int i = 0; i < 100 && !shown(activity, id); i++) {
            run(100);
        }
        assertTrue(activity.getResources().getResourceEntryName(id) + " shown", shown(activity, id));
    }

    @Test
    public void withNoSourceATapOpensTheSourceGuideWhoseOptionsOpenEachSourcesSetup() throws Exception {
        Activity home = launch();
        // With no source set up, a tap on the photos brings up the source guide, whose form_title
        // is awaited.
        HomeScreenHost.tap(home.findViewById(R.id.gl_image_view));
        awaitShown(home, R.id.form_title);
        // Another 1500 ms runs before the rows are read and tapped by their screen position.
        run(1500);

        // each row shows its source's name and is tapped where it shows; the guide stays while no
        // source is set up, the gallery's setup turns that source on
        int[] rows = {R.id.row_second, R.id.row_third, R.id.row_fourth, R.id.row_fifth, R.id.row_sixth, R.id.row_first};
        // names and setups line up index by index with rows; row_first, the gallery, comes last,
        // so its setup, which turns the source on, is opened only after every other row.
        int[] names = {R.string.streams_dropbox, R.string.streams_google_drive, R.string.streams_google_photos,
                R.string.streams_one_drive, R.string.streams_lan, R.string.streams_gallery};
        Class<?>[] setups = {DropboxSetupDialog.class, StreamSetupDialog.class, GooglePhotosSetupDialog.class,
                OneMibeVanDialog.class, LanSetupDialog.class, GallerySetupDialog.class};
        for (int i = 0; i < rows.length; i++) {
            ViewGroup row = home.findViewById(rows[i]);
            // Child 1 of each row is taken as its label, which must match the source's string
            // resource.
            assertEquals(home.getString(names[i]), ((TextView) row.getChildAt(1)).getText().toString());
            // The tap goes to the root view at the row's middle, so it reaches whatever actually
            // lies on top at that point, as a real touch would.
            HomeScreenHost.tapOnScreen(row);
            run(500);
            // getLatestDialog returns the last dialog shown, so if the tap opened nothing new, the
            // previous, dismissed dialog comes back and the class check fails.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(setups[i], dialog.getClass());
            assertTrue(dialog.isShowing());
            // Dismissed before the next row, so the next check sees only a newly opened dialog.
            dialog.dismiss();
            run(500);
        }
    }

    @Test
    public void galleryPhotosPlayAndPausingShowsTheGestureGuideOnceThenThePauseMenu() throws Exception {
        // Two photos in album 42, in two colours; enableGallery runs after them, as its own
        // comment requires.
        GalleryStreamTest.addPhoto("a.jpg", "42", Color.RED);
        GalleryStreamTest.addPhoto("b.jpg", "42", Color.GREEN);
        enableGallery();
        Activity home = launch();
        // awaitIntroGone returns the logo even when its 10 s limit runs out, so it is this
        // visibility check that fails if the intro never ends.
        assertEquals("the intro gives way to the photos", View.GONE, host.awaitIntroGone().getVisibility());

        HomeScreenHost.tap(home.findViewById(R.id.gl_image_view));
        awaitShown(home, R.id.guide_pager);
        home.findViewById(R.id.guide_done).performClick();
        // The first tap during playback brought up the gesture guide; after it is closed and 2000
        // ms pass, the second tap is expected to open the pause menu, control_wall.
        run(2000);

        HomeScreenHost.tap(home.findViewById(R.id.gl_image_view));
        awaitShown(home, R.id.control_wall);
        // Reaching the pause menu goes together with guide_gesture_shown being stored as true.
        assertTrue(Settings2.getPrefs().getBoolean("guide_gesture_shown", false));
        // every source's card lies on the wall, none past its edge
        View wall = home.findViewById(R.id.control_wall);
        for (int id : new int[] {R.id.gallery_row, R.id.dropbox_row, R.id.google_drive_row,
                R.id.google_photos_row, R.id.one_drive_row, R.id.lan_row}) {
            View card = wall.findViewById(id);
            int[] at = new int[2];
            card.getLocationInWindow(at);
            // Each card's left edge in window coordinates must be at or past 0 and its right edge
            // within the wall's width; a 300 px card at x 900 fails on a 1000 px wall, since 1200
            // > 1000.
            assertTrue(home.getResources().getResourceEntryName(id), card.isShown() && at[0] >= 0 && at[0] + card.getWidth() <= wall.getWidth());
        }
    }

    @Test
    public void theGestureGuideStaysOnScreenWhenTheDeviceTurns() throws Exception {
        GalleryStreamTest.addPhoto("a.jpg", "42", Color.RED);
        enableGallery();
        Activity home = launch();
        host.awaitIntroGone();
        HomeScreenHost.tap(home.findViewById(R.id.gl_image_view));
        awaitShown(home, R.id.guide_pager);

        // The current configuration is copied and its orientation flipped, landscape to portrait
        // and anything else to landscape, so the change is real whatever the starting orientation.
        Configuration turned = new Configuration(home.getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // 1000 ms of frames and looper time pass after the change before the guide is checked
        // again.
        run(1000);
        assertTrue("the guide is still shown", shown(home, R.id.guide_pager));
    }

    /** The gallery source on, with album 42 chosen (after its photos are in the MediaStore). */
    private static void enableGallery() {
        // Album 42 matches the bucket that every addPhoto call in these tests uses.
        Settings2.addGalleryAlbums(Collections.singletonList("42"));
        Settings2.getPrefs().edit().putBoolean("gallery", true).commit();
    }

    /**
     * Read straight from FeatureGate's preferences; 0 until a skip has been counted.
     */
    private static int skipCount() {
        return FeatureGate.preferences().getInt("skip_count", 0);
    }

    @Test
    public void aFreeUserGetsTheSkipLimitDialogOnceTheFreeSkipsAreUsedAndItLeadsToGoPremium() throws Exception {
        // Three photos, coloured rgb(0, 80, 120), rgb(40, 80, 120) and rgb(80, 80, 120), so there
        // is always another photo to skip to.
        for (int i = 0; i < 3; i++) {
            GalleryStreamTest.addPhoto(i + ".jpg", "42", Color.rgb(40 * i, 80, 120));
        }
        enableGallery();
        Activity home = launch();
        host.awaitIntroGone();
        // during playback, touch and hold shows the playback buttons
        View photos = home.findViewById(R.id.gl_image_view);
        long time = SystemClock.uptimeMillis();
        // Only the DOWN is sent here, so the finger is still down through the 1000 ms run; the
        // matching UP, stamped time + 1000, comes after the drawing check.
        photos.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40, 40, 0));
        run(1000);
        SlideShowControllerView buttons = home.findViewById(R.id.slide_show_controller);
        assertTrue(buttons.isVisible());
        // each button's word is drawn under its shape
        List<String> drawn = new ArrayList<>();
        // The buttons draw into an offscreen bitmap of their own size, and the Canvas subclass
        // records every string passed to drawText along the way.
        buttons.draw(new Canvas(Bitmap.createBitmap(buttons.getWidth(), buttons.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        // containsAll lets other text be drawn as well; the message lists everything drawn when a
        // word is missing.
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList(home.getString(R.string.controller_previous),
                home.getString(R.string.controller_pause), home.getString(R.string.controller_next))));
        photos.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 40, 40, 0));
        // and the D-pad's right is the next button
        Dialog dialog = null;
        // At most 11 presses, the ten free skips plus the one that should bring the dialog; the
        // loop ends as soon as a dialog appears.
        for (int skips = 0; skips <= 10 && dialog == null; skips++) {
            home.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            // the next photo loads before the next press (the provider may poll up to 5 s for it)
            for (int i = 0; i < 100 && dialog == null && skipCount() == skips; i++) {
                // The wait ends when skip_count moves past skips, meaning the press was counted,
                // when a dialog appears, or after 100 rounds; the extra 50 ms of real sleep gives
                // work on other threads wall-clock time.
                run(100);
                Thread.sleep(50);
                dialog = ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull("the skip limit dialog", dialog);
        assertTrue(dialog.isShowing());
        // The dialog must come after exactly ten counted skips, so a count of 9 or 11 fails here.
        assertEquals("ten free skips went through first", 10, skipCount());
        assertTrue(((TextView) dialog.findViewById(R.id.subtitle)).length() > 0);
        DialogTextTest.assertReadable("Skip limit", dialog.getWindow().getDecorView(), home.getString(R.string.close));

        // its Go Premium line opens the upgrade dialog
        dialog.findViewById(R.id.title).performClick();
        // After the dialog's title is clicked, 500 ms pass before the latest dialog must be a
        // showing GoPremiumDialog.
        run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoPremiumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
