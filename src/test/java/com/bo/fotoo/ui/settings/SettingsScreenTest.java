/*
 * Robolectric tests for the main settings screen. Each test opens FTSettingsActivity, clicks a
 * row, idles the main looper until the row's dialog shows, and picks an entry by its list
 * position. It then checks what Settings2 stored and what the screen, a later launch or a started
 * service shows. Work that ends off the main thread, such as the cache size, is awaited with a
 * real-time deadline.
 */
package com.bo.fotoo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.service.OreoForegroundService;
import com.bo.fotoo.ui.splash.FTSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.settings.Settings2;
import app.storage.AppDirs;
import app.ui.options.CacheOptionsDialog;
import app.ui.options.GoPremiumDialog;
import remoteconfig.ConfigServerRule;
import ui.dialog.DialogTextTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Runs the tasks already due on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms of wall time, idling the looper each round, for up to 10 s; the last
     * assert then reports the text that was left. contentEquals compares with the CharSequence
     * without converting it to a String.
     */
    private static void waitForText(TextView view, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!text.contentEquals(view.getText()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(text, view.getText().toString());
    }

    private static Activity open() {
        return Robolectric.buildActivity(FTSettingsActivity.class).setup().get();
    }

    @Test
    public void settingsScreenReadsAndTheUpButtonShowsItsWord() throws Exception {
        DialogTextTest.assertReadable("Settings", open().getWindow().getDecorView(), "Navigate up");
    }

    @Test
    public void displayTimeRowIsShownAndStoresAndMarksTheChosenInterval() {
        Activity activity = open();
        idle();
        View row = activity.findViewById(R.id.display_time_layout);
        TextView label = row.findViewById(R.id.display_time_text);
        assertEquals("Display time", label.getText().toString());
        // The row must be at least 48 dp tall: 48 times density gives the pixel minimum, for
        // example 72 px at density 1.5.
        assertTrue(row.isShown() && label.getHeight() > 0
                && row.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        row.performClick();
        idle();
        // The list comes from the latest dialog, the one the row click just opened.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.loading_recycler);
        // 10 s, 15 s, 30 s, 1 min, 5 min, 10 min, custom
        list.getChildAt(3).performClick();
        idle();
        // Index 3, the 1 min entry, is stored as the string "60000", in milliseconds.
        assertEquals("60000", Settings2.getPrefs().getString("display_interval", null));

        // Reopening builds a new dialog and list, so the list is looked up again before its mark
        // is read.
        row.performClick();
        idle();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.loading_recycler);
        ImageView mark = list.getChildAt(3).findViewById(R.id.endImage);
        // Only the stored choice is marked: row 3's endImage is selected and its current drawable
        // has a width, while row 2, the 30 s entry, shows nothing.
        assertTrue(mark.isSelected() && mark.getDrawable().getCurrent().getIntrinsicWidth() > 0);
        assertFalse(((ImageView) list.getChildAt(2).findViewById(R.id.endImage)).getDrawable().getCurrent().getIntrinsicWidth() > 0);
    }

    @Test
    public void portraitRotationIsStoredAndTheLaunchAppliesIt() {
        Activity activity = open();
        activity.findViewById(R.id.screen_rotation_layout).performClick();
        idle();
        // Child 0 of the rotation list is the Portrait entry, which is checked by its label before
        // the click.
        View portrait = ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_recycler)).getChildAt(0);
        assertEquals("Portrait", ((TextView) portrait.findViewById(R.id.labelText)).getText().toString());
        portrait.performClick();
        idle();
        // A new splash activity is built after the choice, so its requested orientation shows the
        // stored rotation is applied at launch.
        Activity splash = Robolectric.buildActivity(FTSplashActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
    }

    @Test
    public void chargingCloseOptionIsStoredAndStartsTheForegroundService() {
        Activity activity = open();
        activity.findViewById(R.id.charging_layout).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // 1 open when charging starts, 2 close when charging stops
        assertEquals("Close when charging stops",
                ((TextView) list.getChildAt(1).findViewById(R.id.labelText)).getText().toString());
        // Entry 1 stores power sync 2 and starts OreoForegroundService, found among the services
        // the application started.
        list.getChildAt(1).performClick();
        idle();
        assertEquals(2, Settings2.getPowerSync());
        assertEquals(OreoForegroundService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backingOutOfTheLaunchPermissionPromptReturnsToTheChargingOptions() {
        Activity activity = open();
        activity.findViewById(R.id.charging_layout).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // 1 open when charging starts needs the launch permission, which is not granted
        list.getChildAt(0).performClick();
        idle();
        // The latest dialog after entry 0 is the permission prompt; cancelling it, as the back key
        // would, must leave a showing dialog that still has the options list.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing() && options.findViewById(R.id.list) != null);
    }

    @Test
    public void cacheSizeIsShownAndClearingEmptiesTheCacheFolder() throws Exception {
        // A 2048-byte file goes into the image folder before the screen opens, so the size text
        // settles at 2.0 KB, which is 2048 / 1024.
        File dir = AppDirs.dirFor("image");
        AppDirs.ensureDir(dir);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.jpg"))) {
            out.write(new byte[2048]);
        }
        Activity activity = open();
        TextView size = activity.findViewById(R.id.cache_size_text);
        waitForText(size, "2.0 KB");

        activity.findViewById(R.id.cache_layout).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof CacheOptionsDialog);
        // top_left_text in the cache options starts the clearing, and the AlertDialog that follows
        // is confirmed with its positive button.
        options.findViewById(R.id.top_left_text).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The size text falls to 0 B once the clearing is done; afterwards the folder is either
        // gone or empty.
        waitForText(size, "0 B");
        assertFalse(dir.exists() && dir.list().length > 0);
    }

    @Test
    public void premiumRowAndMusicRowOfferPremiumToAFreeUser() throws Exception {
        ConfigServerRule.start();
        Activity activity = open();
        activity.findViewById(R.id.premium_layout).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoPremiumDialog);
        // Dismissed so the music row's dialog is the latest one when it is checked next.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.background_music_layout).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoPremiumDialog);
        // No activity was started, so the music row offered premium instead of opening another
        // screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
