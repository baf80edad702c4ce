package com.bo.fotoo.ui.settings.backgroundmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.settings.Settings2;
import ui.dialog.DialogTextTest;

/** The song picker opened by Add songs reads on its own panel across the screen; each song is one row, its icons with their words. */
@RunWith(RobolectricTestRunner.class)
public class SongPickerTextTest {

    @After
    public void tearDown() {
        Settings2.getPrefs().edit().clear().commit();
    }

    @Test
    public void songPickerReadsAcrossItsPanelAndEachSongIsOneRow() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Settings2.getPrefs().edit().putBoolean("background_music", true).commit();
        Activity activity = Robolectric.buildActivity(FTBackgroundMusicSettingsActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // a song: delete icon, title over artist, then the play icon, side by side in one row
        RecyclerView songs = activity.findViewById(R.id.list);
        View song = songs.getChildAt(0);
        View title = song.findViewById(R.id.item_label);
        View artist = song.findViewById(R.id.item_title);
        View delete = song.findViewById(R.id.leading_icon);
        View play = song.findViewById(R.id.trailing_icon);
        assertTrue("title over artist", bounds(title)[3] <= bounds(artist)[1]);
        assertTrue("delete, title, play from left to right",
                bounds(delete)[2] <= bounds(title)[0] && bounds(title)[2] <= bounds(play)[0]);
        assertTrue("play icon beside the title", sideBySide(title, play) && sideBySide(title, delete));
        DialogTextTest.assertReadable("Background music", activity.getWindow().getDecorView(), "Delete");
        assertTrue("Play beside its icon", sideBySide(play, song.findViewById(R.id.trailing_text)));
        // in selection mode (long press) the check box stands beside the title too
        song.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        song = songs.getChildAt(0);
        assertTrue("check box beside the title", sideBySide(song.findViewById(R.id.item_label),
                song.findViewById(R.id.check_box)));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.empty_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View panel = picker.getWindow().getDecorView();
        DialogTextTest.assertReadable("Song picker", panel, "Device storage");
        RecyclerView files = picker.findViewById(R.id.search_recycler_view);
        assertEquals("the file list spans the panel", picker.findViewById(R.id.frameLayout).getWidth(),
                files.getWidth());
        View storage = files.getChildAt(0);
        assertEquals(files.getWidth(), storage.getWidth());
        assertTrue("icon beside the name", sideBySide(storage.findViewById(R.id.row_icon),
                storage.findViewById(R.id.text)));
        assertTrue("Search beside its icon", sideBySide(picker.findViewById(R.id.qr_button), picker.findViewById(R.id.qr_text)));
        // the search opens with the back icon and its word
        picker.findViewById(R.id.qr_button).performClick();
        DialogTextTest.assertReadable("Song search", panel, "Back");
    }

    /** left, top, right, bottom in the window. */
    private static int[] bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()};
    }

    /** Both shown with height, and on one line: each one's top lies above the other's bottom. */
    private static boolean sideBySide(View a, View b) {
        int[] p = bounds(a);
        int[] q = bounds(b);
        return a.isShown() && b.isShown() && a.getHeight() > 0 && b.getHeight() > 0 && p[1] < q[3] && q[1] < p[3];
    }
}
