/*
 * Opens the time and photo-details decoration settings screens under Robolectric and taps the rows
 * that bring up option dialogs. For each dialog it checks with DialogTextTest.assertReadable that
 * the dialog shows its expected text, then checks that it closes from its dismiss view.
 * Preferences are seeded before the activities start so the weather, chip and location rows
 * appear. They are cleared after the test so later tests start from defaults.
 */
package app.decor;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.decorations.FTDecorationPhotoDetailsSettingsActivity;
import com.bo.fotoo.ui.settings.decorations.FTDecorationTimeSettingsActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.photo2.GalleryStreamTest;
import app.settings.Settings2;
import ui.dialog.DialogTextTest;

/** The decoration option dialogs and Customize, opened by tapping their rows: each reads on its own panel. */
@RunWith(RobolectricTestRunner.class)
public class DecorDialogsTextTest {

    @After
    public void tearDown() {
        // commit rather than apply, so the clear is written before the next test reads the
        // preferences.
        Settings2.getPrefs().edit().clear().commit();
    }

    /** Checks the dialog shown last, then closes it with its Dismiss line. */
    private static void readAndDismiss(String expected, int closeId) throws InterruptedException {
        // This relies on the tap having shown a new dialog; otherwise getLatestDialog returns the
        // one checked before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        DialogTextTest.assertReadable(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView(), expected);
        // The close view differs from dialog to dialog, so the caller passes its id.
        dialog.findViewById(closeId).performClick();
        // Idling runs the posted dismissal before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(expected + " closed by Dismiss", dialog.isShowing());
    }

    @Test
    public void decorationDialogsReadOnTheirPanels() throws Exception {
        // Sets up Picasso's content provider under this authority before any screen is built.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bo.fotoo.com.squareup.picasso");
        GalleryStreamTest.installGallery();
        // weather on, so its location row shows; time taken with date and time, so every chip shows;
        // full location from the gallery without the photo location permission, so the footer asks for it
        Settings2.getPrefs().edit().putInt("decor_weather_unit", 1)
                .putInt("decor_photo_details_time_taken_flags", 1 | 2 | 4 | 0x100000)
                .putInt("decor_photo_details_flags", 8).putBoolean("gallery", true).commit();

        // setup() runs create, start and resume, and visible() attaches the window so performClick
        // reaches the rows.
        FragmentActivity time = Robolectric.buildActivity(FTDecorationTimeSettingsActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        time.findViewById(R.id.layout_customize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Customize is a DialogFragment, so its dialog is reached through the fragment tag rather
        // than ShadowDialog.
        Dialog customize = ((DialogFragment) time.getSupportFragmentManager()
                .findFragmentByTag("CustomizeDialog")).getDialog();
        DialogTextTest.assertReadable("Customize", customize.getWindow().getDecorView(),
                "Background behind the date and time");
        // Each tap opens a dialog over Customize, and readAndDismiss closes it before the next row
        // is tapped, so getLatestDialog returns the one just opened.
        customize.findViewById(R.id.item_second).performClick();
        readAndDismiss("Show the date", R.id.title);
        customize.findViewById(R.id.item_third).performClick();
        readAndDismiss("Show the time", R.id.titleText);
        customize.findViewById(R.id.item_fourth).performClick();
        // Celsius shows because decor_weather_unit was seeded as 1.
        readAndDismiss("Celsius", R.id.titleText);
        customize.findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("Customize closed by Dismiss", customize.isShowing());

        // Built only after Customize has closed, so the next latest dialog comes from this screen.
        Activity details = Robolectric.buildActivity(FTDecorationPhotoDetailsSettingsActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.first_item).performClick();
        readAndDismiss("Time taken", R.id.titleText);
        details.findViewById(R.id.second_item).performClick();
        readAndDismiss("Access to photo locations is off. Tap to allow it.", R.id.title);
    }
}
