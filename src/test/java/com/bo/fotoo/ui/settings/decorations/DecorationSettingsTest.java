/*
 * Robolectric tests drive the three decoration settings screens (the main screen, the time screen
 * and the photo details screen) with taps, touches and key presses. Each test checks that an
 * action writes the expected value into Settings2 and, where the screen shows it, that the views
 * follow. The small helpers share one rule: work that a click posts runs only after idle() drains
 * the main looper, so each assertion follows an idle where the code needs one. The Picasso
 * provider is registered before every test.
 */
package com.bo.fotoo.ui.settings.decorations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;
import com.bosphere.verticalslider.VerticalSlider;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class DecorationSettingsTest {

    /** Robolectric creates no manifest provider by itself; Picasso.get() needs its context. */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bo.fotoo.com.squareup.picasso");
    }

    /**
     * Runs every task already queued on the main looper without moving its clock; dialogs and list
     * rows created by a click exist only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the tv_content text of a settings row; the row must hold a TextView with that id.
     */
    private static String content(View row) {
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    /** Clicks the row at position in the list of the dialog shown last. */
    private static void pickInLatestDialog(int listId, int position) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Under Robolectric a dialog's list may not be laid out yet, so it has no child rows.
        // Measuring it and laying it out at 1000 by 2000 px creates the rows, so
        // getChildAt(position) returns a view. The position counts rows on screen, which matches
        // the adapter position only while the list is scrolled to the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void sizeSliderStoresTheFactorAndTimeRowOpensTheTimeScreen() {
        // The clock decoration is switched on in the preferences before the screen is built, so
        // the screen reads it during setup.
        Settings2.getPrefs().edit().putBoolean("decor_date_time", true).commit();
        Activity activity = Robolectric.buildActivity(FTDecorationsSettingsActivity.class).setup().visible().get();
        idle();
        VerticalSlider slider = activity.findViewById(R.id.slider_size);
        assertTrue(slider.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        // The touch lands a quarter of the way down the slider. The test expects the factor 1 -
        // 0.25 = 0.75 and the label "75%", so the slider's value grows towards its top. DOWN and
        // UP at the same point make one tap.
        float y = slider.getHeight() * 0.25f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(0.75f, Settings2.getDecorSizeFactor().get(), 0.01f);
        assertEquals("75%", ((TextView) activity.findViewById(R.id.slider_percent)).getText().toString());

        // getNextStartedActivity returns the intent the click recorded; the test compares only its
        // target class.
        activity.findViewById(R.id.layout_date_time).performClick();
        assertEquals(FTDecorationTimeSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeScreenStoresSwitchAndPositionAndCustomizeKeepsRowsApart() {
        FragmentActivity activity = Robolectric.buildActivity(FTDecorationTimeSettingsActivity.class).setup().visible().get();
        idle();
        // the clock is off: its switch is not in the faded options panel
        for (View v = activity.findViewById(R.id.sw_date_time); v.getParent() instanceof View; v = (View) v.getParent()) {
            // Every ancestor of the switch, up to the root, must have full opacity, so no faded
            // container holds it.
            assertEquals(1f, v.getAlpha(), 0f);
        }
        activity.findViewById(R.id.sw_date_time).performClick();
        idle();
        assertTrue(Settings2.getDecorDateTime().get());

        // D-pad left moves the stamp from bottom right (9) to bottom centre (8): stored
        FTDecorationView preview = activity.findViewById(R.id.decorations);
        // onKeyDown is called on the preview directly, so the view needs no focus for the move.
        preview.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertEquals(8, (int) Settings2.getDecorPos().get());

        activity.findViewById(R.id.layout_customize).performClick();
        idle();
        // The customize dialog is found through its fragment tag. getDialog() returns a dialog
        // only after the fragment has been shown, which is why the looper is idled after the
        // click.
        Dialog customize = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CustomizeDialog")).getDialog();
        // weather off: "None" goes to the weather row, the date row keeps the date
        assertEquals("None", content(customize.findViewById(R.id.item_fourth)));
        assertNotEquals("None", content(customize.findViewById(R.id.item_second)));

        // background on: stored, and the preview's stamp gets its backdrop
        View stamp = preview.findViewById(R.id.root_container_time);
        // The stamp has no background until the second switch in the dialog is turned on. After
        // the click the stored flag is true and the stamp has a background.
        assertEquals(null, stamp.getBackground());
        customize.findViewById(R.id.switch_item_second).performClick();
        idle();
        assertTrue(Settings2.getDecorBg().get());
        assertNotEquals(null, stamp.getBackground());

        customize.findViewById(R.id.item_fourth).performClick();
        idle();
        // Row 2 of the unit list is picked, and the stored weather unit is expected to equal that
        // position.
        pickInLatestDialog(R.id.recyclerList, 2);
        assertEquals(2, (int) Settings2.getDecorWeatherUnit().get());
    }

    @Test
    public void photoDetailsStoreFileNameAndFullLocation() {
        Activity activity = Robolectric.buildActivity(FTDecorationPhotoDetailsSettingsActivity.class).setup().visible().get();
        idle();
        // Each array receives the x and y of a view in the window; only the y values are compared.
        int[] autoHide = new int[2];
        int[] delay = new int[2];
        activity.findViewById(R.id.form_container).getLocationInWindow(autoHide);
        activity.findViewById(R.id.edit_text).getLocationInWindow(delay);
        assertTrue("the delay sits under the auto-hide row", delay[1] > autoHide[1]);
        activity.findViewById(R.id.first_switch).performClick();
        assertTrue(Settings2.getDecorPhotoDetails().get());
        // file name (bit 1) is on by default: tapping its row turns it off
        activity.findViewById(R.id.second_switch).performClick();
        // Bit 1 of the flags holds the file name; masking with 1 shows it is now cleared.
        assertEquals(0, Settings2.getDecorPhotoDetailsFlags().get() & 1);

        View location = activity.findViewById(R.id.second_item);
        location.performClick();
        idle();
        // Of the two location bits 8 and 16, picking row 2 must leave 8 set and 16 clear: (flags &
        // 24) == 8.
        pickInLatestDialog(R.id.list, 2);
        assertEquals(8, Settings2.getDecorPhotoDetailsFlags().get() & (8 | 16));
        // The row's text is read only after the dialog is dismissed and the looper has idled.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals("Full", content(location));
    }
}
