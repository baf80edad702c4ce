/*
 * Opens the screensaver settings with media permissions granted and the gallery source stored as
 * on. The test turns that source off through its options sheet and checks both the stored setting
 * and the row state.
 */
package com.bo.fotoo.ui.dream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bo.fotoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.Settings2;
import ui.dialog.DialogTextTest;

/** The screensaver's settings: its source toggles, stored in the settings, and its active hours row. */
@RunWith(RobolectricTestRunner.class)
public class DreamSettingsTest {
    @Test
    public void theGalleryToggleIsTurnedOffThroughItsOptionsAndStored() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        Settings2.getPrefs().edit().putBoolean("gallery", true).commit();
        // The gallery flag is committed before the activity is built, so the row is expected to
        // start selected.
        Activity screen = Robolectric.buildActivity(FTDreamSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.active_hours_layout).isShown());
        assertTrue(screen.findViewById(R.id.gallery_row).isSelected());

        // Tapping a selected row opens an options sheet, found by its fragment tag; its unlink
        // button turns the source off.
        screen.findViewById(R.id.gallery_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("OptionsDialogFragment");
        sheet.getDialog().findViewById(R.id.ft_tv_btn_unlink).performClick();
        // Idling lets the sheet's click handling finish before the stored value and the row are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(Settings2.getGallery().get());
        assertFalse(screen.findViewById(R.id.gallery_row).isSelected());
        // an unselected source's name reads on the screen
        DialogTextTest.assertReadable("Screensaver", screen.getWindow().getDecorView(), "Gallery");
    }
}
