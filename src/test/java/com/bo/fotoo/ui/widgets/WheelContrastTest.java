/*
 * Draws two settings screens with Robolectric's native graphics and measures whether their text
 * can be read. The active-hours test renders the window to a bitmap and splits the hour picker
 * into five equal bands. It then compares the brightest pixel of the middle band, found by
 * brightest, with the background and with the bands above and below. The display-time test opens
 * the custom display-time dialog and passes its window to DialogTextTest.assertReadable. Stored
 * preferences are cleared after each test.
 */
package com.bo.fotoo.ui.widgets;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.FTSettingsActivity;
import com.bo.fotoo.ui.settings.activehours.FTActiveHoursSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.settings.Settings2;
import ui.dialog.DialogTextTest;

/** The time wheels and the unit spinners read on their dark screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WheelContrastTest {

    @After
    public void tearDown() {
        // display_interval is written directly in one test, so clearing keeps it from reaching
        // later tests.
        Settings2.getPrefs().edit().clear().commit();
    }

    @Test
    public void activeHoursWheelShowsItsSelectedItemBrightestAndReadable() {
        Activity activity = Robolectric.buildActivity(FTActiveHoursSettingsActivity.class).setup().visible().get();
        activity.findViewById(R.id.switch_item).findViewById(R.id.sw).performClick();
        // Runs work posted by the click before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Pixels that are never drawn stay magenta, which the background check below can detect.
        screen.eraseColor(Color.MAGENTA);
        root.draw(new Canvas(screen));

        // five items show: the selected one in the middle fifth of the wheel, the others above and below
        View hour = activity.findViewById(R.id.first_pickers).findViewById(R.id.hour_picker);
        int[] at = new int[2];
        hour.getLocationInWindow(at);
        // For a 500 px tall picker, item is 100, so middle is 200 px below its top and the
        // selected band spans rows 200 to 300.
        int item = hour.getHeight() / 5;
        int middle = at[1] + 2 * item;
        // This pixel sits one pixel in from the picker's left edge, halfway down the middle band,
        // and stands for the background behind the selected text.
        int background = screen.getPixel(at[0] + 1, middle + item / 2);
        assertNotEquals("the screen has a background", Color.MAGENTA, background);
        int selected = brightest(screen, at[0], middle, hour.getWidth(), item);
        int above = brightest(screen, at[0], middle - item, hour.getWidth(), item);
        int below = brightest(screen, at[0], middle + item, hour.getWidth(), item);

        assertTrue("the selected hour reads on the screen",
                ColorUtils.calculateContrast(selected, background) >= 4.5);
        // Here luminance is compared, not contrast: the selected band must be more than 1.5 times
        // as bright as each neighbouring band.
        assertTrue("the selected hour is brighter than the ones beside it",
                ColorUtils.calculateLuminance(selected) > 1.5 * ColorUtils.calculateLuminance(above)
                        && ColorUtils.calculateLuminance(selected) > 1.5 * ColorUtils.calculateLuminance(below));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void displayTimeUnitSpinnerReads() throws Exception {
        // Stored before the activity is built, so the value is already in place during its setup.
        Settings2.getPrefs().edit().putString("display_interval", "custom").commit();
        Activity activity = Robolectric.buildActivity(FTSettingsActivity.class).setup().get();
        activity.findViewById(R.id.display_time_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the seconds unit text shows in the latest dialog, then checks every text and
        // control in it.
        DialogTextTest.assertReadable("Display time", ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.unit_seconds));
    }

    /** The brightest pixel of a band of the screen. */
    private static int brightest(Bitmap screen, int left, int top, int width, int height) {
        // Because the scan starts from black, a band that is all black returns black; on a tie,
        // the first pixel found in row-by-row order is kept.
        int best = Color.BLACK;
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                int pixel = screen.getPixel(x, y);
                if (ColorUtils.calculateLuminance(pixel) > ColorUtils.calculateLuminance(best)) best = pixel;
            }
        }
        return best;
    }
}
