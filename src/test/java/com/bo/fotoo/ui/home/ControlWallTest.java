/*
 * Robolectric tests for the home screen's pause menu while two gallery photos, red and green,
 * play. setUp installs the test gallery, enables it and marks the gesture guide as seen. launch()
 * takes the controller and activity from a HomeScreenHost, and a tap on the GL photo view opens
 * the wall. Timing goes through the host's run(), and tests poll with awaitShown or counted loops
 * instead of fixed waits. tearDown clears every stored preference and the shared timer, because
 * tests change the PIN lock, timer and music settings.
 */
package com.bo.fotoo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.FTSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.photo2.GalleryStreamTest;
import app.settings.Settings2;
import timer.TimerState;
import app.ui.options.GoPremiumDialog;
import ui.dialog.DialogTextTest;

/** The pause menu (control wall) on the running home screen, with gallery photos playing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlWallTest {
    /**
     * Taken from the HomeScreenHost in launch(); one test sets it to null after destroying it
     * itself, so tearDown skips it.
     */
    private ActivityController<? extends Activity> controller;
    private HomeScreenHost host;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        GalleryStreamTest.installGallery();
        GalleryStreamTest.addPhoto("a.jpg", "42", Color.RED);
        GalleryStreamTest.addPhoto("b.jpg", "42", Color.GREEN);
        Settings2.addGalleryAlbums(Collections.singletonList("42"));
        Settings2.getPrefs().edit().putBoolean("gallery", true).putBoolean("guide_gesture_shown", true).commit();
    }

    @After
    public void tearDown() {
        Settings2.getPrefs().edit().clear().commit();
        TimerState.INSTANCE.clearTimer();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app as the launcher does and waits for the photos to play. */
    private void launch() throws Exception {
        // Builds the host, keeps its controller and activity, waits for the intro to go, then runs
        // 1 s so photos are playing.
        host = new HomeScreenHost();
        controller = host.controller;
        home = host.home;
        host.awaitIntroGone();
        run(1000);
    }

    /** A tap on the playing photos opens the wall. */
    private View openWall() throws Exception {
        launch();
        return tapToOpenWall();
    }

    /**
     * Taps the photos and waits for the wall, then runs 1 s more so its controls are in place
     * before a test clicks them.
     */
    private View tapToOpenWall() throws Exception {
        tap(home.findViewById(R.id.gl_image_view));
        View wall = home.findViewById(R.id.control_wall);
        awaitShown(wall);
        run(1000);
        return wall;
    }

    private void run(long millis) throws InterruptedException {
        host.run(millis);
    }

    private static void tap(View view) {
        HomeScreenHost.tap(view);
    }

    /**
     * Runs up to 100 rounds of 100 ms, then asserts with the view's resource name in the message,
     * so a failure names the view.
     */
    private void awaitShown(View view) throws InterruptedException {
        for (int i = 0; i < 100 && !view.isShown(); i++) {
            run(100);
        }
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " shown", view.isShown());
    }

    @Test
    public void theSettingsRowOpensSettings() throws Exception {
        View wall = openWall();
        wall.findViewById(R.id.controls_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FTSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theShareButtonOffersTheCurrentPhotoThroughTheFileProvider() throws Exception {
        launch();
        // the first photo comes blurred, its original (with its file) 3 s later
        Thread.sleep(3500);
        // After the 3.5 s real sleep, 500 ms of run lets the original photo and its file replace
        // the blurred one before the share.
        run(500);
        View wall = tapToOpenWall();
        wall.findViewById(R.id.play_button).performClick();
        Intent chooser = null;
        // Waits up to 50 rounds of 100 ms for the chooser, since the share is prepared off the
        // click.
        for (int i = 0; i < 50 && chooser == null; i++) {
            run(100);
            chooser = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull("a chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bo.fotoo.fileprovider", uri.getAuthority());
        // Opening the stream checks that the provider URI leads to readable data, not only that it
        // has the right authority.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    @Test
    public void aShareWhosePhotoIsGoneClosesItsProgressDialog() throws Exception {
        launch();
        Thread.sleep(3500);
        run(500);
        View wall = tapToOpenWall();
        // the photos leave the device while the wall is open
        for (File photo : new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM").listFiles()) {
            // The loop relies on the test gallery storing its photo files under the cache dir's
            // DCIM folder.
            assertTrue(photo.delete());
        }
        wall.findViewById(R.id.play_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Up to 50 rounds of 100 ms for the failed share to close its progress dialog.
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            run(100);
        }
        assertFalse("the progress dialog closes", progress.isShowing());
    }

    @Test
    public void goPremiumOpensTheGoPremiumDialogForAFreeUser() throws Exception {
        View wall = openWall();
        View premium = wall.findViewById(R.id.premium_button);
        assertTrue(premium.isShown());
        premium.performClick();
        run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GoPremiumDialog);
        assertTrue(dialog.isShowing());
    }

    /** Types into the latest key prompt and presses its OK button. */
    private void enterKey(String key) throws InterruptedException {
        // The prompt's custom view is taken to be an EditText; setting text and pressing the
        // positive button stands in for typing.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView()).setText(key);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        run(300);
    }

    @Test
    public void aPinLocksTheWallThenATapAsksForItAndOnlyTheRightPinUnlocks() throws Exception {
        View wall = openWall();
        wall.findViewById(R.id.lock_view).performClick();
        run(300);
        TextView pin = ShadowDialog.getLatestDialog().findViewById(R.id.action_text);
        assertEquals(home.getString(R.string.lock_pin), pin.getText().toString());
        pin.performClick();
        run(300);
        // The same PIN goes into two prompts in a row, after which the lock must be stored as on.
        enterKey("1234");
        enterKey("1234");
        assertTrue(Settings2.getControlWallLocked().get());
        // 2 s are given for the locked wall to close on its own.
        run(2000);
        assertFalse("the locked wall closes", wall.isShown());

        tap(home.findViewById(R.id.gl_image_view));
        run(600);
        assertFalse("a locked wall stays shut", wall.isShown());
        View lock = home.findViewById(R.id.lock_view);
        assertTrue(lock.isShown());
        lock.performClick();
        run(300);
        // A wrong PIN must leave the lock on; only the PIN set above turns it off.
        enterKey("9999");
        assertTrue(Settings2.getControlWallLocked().get());
        lock.performClick();
        run(300);
        enterKey("1234");
        assertFalse(Settings2.getControlWallLocked().get());
    }

    @Test
    public void theSleepTimerCountsDownInTheFooterAndItsCancelStopsIt() throws Exception {
        launch();
        // set in the settings: the timer starts when the home screen comes back
        Settings2.getPrefs().edit().putInt("timer", 1).putLong("timer_preset", 29000L).commit();
        controller.pause().stop().start().resume();
        TextView footer = home.findViewById(R.id.tail_layout).findViewById(R.id.footer_text);
        run(1500);
        assertTrue(footer.isShown());
        // The footer must end in a space, digits and "s", such as "... 28s".
        assertTrue(footer.getText().toString(), footer.getText().toString().matches(".* [0-9]+s"));
        TextView cancel = home.findViewById(R.id.home_subtitle);
        assertTrue(cancel.isShown());
        assertEquals(home.getString(R.string.cancel_timer), cancel.getText().toString());
        cancel.performClick();
        run(1000);
        assertFalse(footer.isShown());
        // 30 s is longer than the 29 s preset, so a timer left running would finish the home
        // screen; after the cancel it must not.
        run(30000);
        assertFalse("the slideshow goes on", home.isFinishing());
    }

    @Test
    public void theWallsMusicButtonPausesAndResumesTheBackgroundMusic() throws Exception {
        // Every media source reports a 600000 ms (10 minute) length, so the background music does
        // not end during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player's shadow is collected so the first player's state can be checked
        // after the home screen closes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Settings2.getPrefs().edit().putBoolean("background_music", true).commit();
        View wall = openWall();
        ImageView button = (ImageView) wall.findViewById(R.id.music_play_button);
        assertTrue(button.isShown());
        // the wall reads, and share, the music buttons and the lock each show their word beside them
        DialogTextTest.assertReadable("Control wall", wall, home.getString(R.string.share_photo));
        // Pairs of view id and string id; each string must appear in a shown TextView that shares
        // the view's parent.
        int[][] words = {{R.id.play_button, R.string.share_photo}, {R.id.music_play_button, R.string.play_pause_music},
                {R.id.settings_button, R.string.next_song}, {R.id.card_frame, R.string.lock_settings}};
        for (int[] word : words) {
            assertTrue(home.getString(word[1]), wordBeside(wall.findViewById(word[0]), home.getString(word[1])));
        }
        // The icon is compared by the drawable resource it was created from: ic_pause while
        // playing, ic_play once paused.
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        run(300);
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        // a user's pause outlasts the app going to the background and back
        controller.pause().stop();
        controller.start().resume();
        run(300);
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        run(300);
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        // closing the home screen frees the player
        controller.pause().stop().destroy();
        // Cleared so tearDown does not take the already destroyed activity down again.
        controller = null;
        // State END shows the first player was released when the home screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * True only when a sibling of the view, in the same parent, is a shown TextView whose text
     * equals the word exactly.
     */
    private static boolean wordBeside(View button, String word) {
        ViewGroup parent = (ViewGroup) button.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.isShown() && word.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFreeUserGetsTheCountDownAfterTwentyMinutesOfPlayAndItsLabelOffersPremium() throws Exception {
        launch();
        // 19 minutes of looper time pass with no child in home_frame; one more minute makes 20,
        // and run(5000) lets the countdown view be added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.home_frame)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        run(5000);
        ViewGroup frame = home.findViewById(R.id.home_frame);
        View countDown = frame.getChildAt(0);
        assertTrue(countDown instanceof CountDownView);
        assertTrue(countDown.isShown());
        // A tap on the sale label must open the go-premium dialog.
        countDown.findViewById(R.id.sale_label).performClick();
        run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoPremiumDialog);
    }
}
