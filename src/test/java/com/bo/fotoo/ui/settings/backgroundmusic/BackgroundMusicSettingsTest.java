/*
 * Robolectric tests for the background music settings, where songs picked in a file dialog are
 * stored in Settings2 and listed after two built-in tracks. Each picker test puts small WAV files
 * in a Music folder on mounted external storage, grants audio read permission, turns music on and
 * opens the screen. row polls a list for a named entry while loading work finishes, and
 * openMusicFolder uses it to walk the picker into Device storage and then Music. The tests then
 * select and confirm files, remove one, and compare the stored paths and playlist counts, or check
 * what the shuffle and music switches store and show.
 */
package com.bo.fotoo.ui.settings.backgroundmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicSettingsTest {

    /** The row of the list whose textId view shows name, letting the picker's load finish (io thread) first. */
    private static View row(ViewGroup list, int textId, String name) throws InterruptedException {
        // At most 100 rounds, each moving the main looper 20 ms and sleeping 10 ms of real time so
        // the load thread can post its rows; after that it returns null, and a caller's
        // performClick on it throws NullPointerException.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Only the children the RecyclerView currently has attached are searched; the first
            // whose textId view matches name wins.
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                TextView text = child.findViewById(textId);
                if (text != null && name.contentEquals(text.getText())) {
                    return child;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Add songs opens the file picker; it is walked into Device storage, then Music. */
    private static Dialog openMusicFolder(Activity activity) throws InterruptedException {
        // Clicking empty_text opens the picker, taken as the latest dialog once the looper is
        // idle.
        activity.findViewById(R.id.empty_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView files = picker.findViewById(R.id.search_recycler_view);
        // The same RecyclerView is searched again after each click, since the picker shows the
        // next folder's contents in it.
        row(files, R.id.text, "Device storage").performClick();
        row(files, R.id.text, "Music").performClick();
        return picker;
    }

    private static File wav(File dir, String name) throws Exception {
        // a 44-byte RIFF header and a few silent 8-bit mono samples
        byte[] data = new byte[52];
        // The array starts as zeros, so every byte not set below, including the samples after the
        // header, stays 0.
        System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
        data[4] = 44;
        System.arraycopy("WAVEfmt ".getBytes(), 0, data, 8, 8);
        data[16] = 16; data[20] = 1; data[22] = 1; data[24] = 0x40; data[25] = 0x1f; data[28] = 0x40;
        data[29] = 0x1f; data[32] = 1; data[34] = 8;
        System.arraycopy("data".getBytes(), 0, data, 36, 4);
        data[40] = 8;
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    @Test
    public void songsPickedInTheFileDialogJoinThePlaylistAndTheDeleteIconRemovesOne() throws Exception {
        // External storage is marked mounted before its directory is used for the Music folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File first = wav(music, "first.wav");
        File second = wav(music, "second.wav");
        // A non-audio file in the same folder, which the listing must leave out.
        new File(music, "notes.txt").createNewFile();
        // READ_MEDIA_AUDIO is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Settings2.getPrefs().edit().putBoolean("background_music", true).commit();
        Activity activity = Robolectric.buildActivity(FTBackgroundMusicSettingsActivity.class).setup().get();

        Dialog picker = openMusicFolder(activity);
        RecyclerView files = picker.findViewById(R.id.search_recycler_view);
        // a long press starts the multi-selection with that file, a tap adds the next
        View firstFile = row(files, R.id.text, "first.wav");
        long now = SystemClock.uptimeMillis();
        firstFile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // With the finger still down, the looper moves 100 ms past the long-press timeout so the
        // long press fires before the UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        now = SystemClock.uptimeMillis();
        firstFile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Only the two WAV files are items, so notes.txt is not in the adapter.
        assertEquals(2, files.getAdapter().getItemCount()); // not notes.txt
        row(files, R.id.text, "second.wav").performClick();
        // secondText confirms the selection, which closes the picker.
        picker.findViewById(R.id.secondText).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picker.isShowing());
        // The picked files are stored as full paths, first.wav then second.wav.
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), Settings2.getBackgroundMusicSongsNow());
        RecyclerView songs = activity.findViewById(R.id.list);
        // the two built-in tracks, then the picked files
        assertEquals(4, songs.getAdapter().getItemCount());

        View firstRow = row(songs, R.id.item_label, "first.wav");
        // The leading icon on a picked song's row asks for its removal in a MaterialDialog, whose
        // positive action is pressed.
        firstRow.findViewById(R.id.leading_icon).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only second.wav is still stored, and the playlist drops to 3 items, the built-ins plus
        // one.
        assertEquals(Collections.singletonList(second.getPath()), Settings2.getBackgroundMusicSongsNow());
        assertEquals(3, songs.getAdapter().getItemCount());
    }

    @Test
    public void selectAllDuringASearchPicksOnlyTheSongsFound() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File first = wav(music, "first.wav");
        File second = wav(music, "second.wav");
        wav(music, "third.wav");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Settings2.getPrefs().edit().putBoolean("background_music", true).commit();
        Activity activity = Robolectric.buildActivity(FTBackgroundMusicSettingsActivity.class).setup().get();

        Dialog picker = openMusicFolder(activity);
        RecyclerView files = picker.findViewById(R.id.search_recycler_view);
        // The long click starts the selection with first.wav before any search narrows the list.
        row(files, R.id.text, "first.wav").performLongClick();
        // The search for second is typed and reload_button pressed before confirming; the result
        // must hold first.wav from before the search and second.wav, but not third.wav.
        picker.findViewById(R.id.qr_button).performClick();
        ((TextView) picker.findViewById(R.id.cart_keyword_input)).setText("second");
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.reload_button).performClick();
        picker.findViewById(R.id.secondText).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(first.getPath(), second.getPath()), Settings2.getBackgroundMusicSongsNow());
    }

    @Test
    public void shuffleSwitchIsStoredAndShownAgainAndTheMusicSwitchHidesTheList() {
        Settings2.getPrefs().edit().putBoolean("background_music", true).commit();
        Activity activity = Robolectric.buildActivity(FTBackgroundMusicSettingsActivity.class).setup().get();
        // The second switch sets play mode 1; the first turns music off, which hides the
        // container.
        activity.findViewById(R.id.second_switch_item).findViewById(R.id.sw).performClick();
        activity.findViewById(R.id.switch_item).findViewById(R.id.sw).performClick();
        assertEquals(1, (int) Settings2.getBackgroundMusicPlayMode().get());
        assertFalse(Settings2.getBackgroundMusic().get());
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());

        // A new activity must show the shuffle switch checked and the list hidden, read back from
        // storage.
        Activity again = Robolectric.buildActivity(FTBackgroundMusicSettingsActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.second_switch_item).findViewById(R.id.sw)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.container).getVisibility());
    }
}
