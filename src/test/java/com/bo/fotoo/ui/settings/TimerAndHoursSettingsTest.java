/*
 * Robolectric tests for the timer, active hours and edit interval screens, which store choices in
 * Settings2 or hand them back as JSON. The timer test picks a preset from a dialog and waits for
 * the debounced delay to reach the row. The active hours test switches the schedule on, drags an
 * hour wheel with raw touch events, and checks what stopping the activity saved. The edit interval
 * test passes an entry in through the intent and reads it back from the result.
 */
package com.bo.fotoo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.settings.activehours.FTActiveHoursSettingsActivity;
import com.bo.fotoo.ui.settings.interval.FTEditIntervalActivity;
import com.bo.fotoo.ui.settings.timer.FTTimerSettingsActivity;
import com.bo.fotoo.ui.widgets.FTWheelPicker;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.schedule.ScheduleSettings;
import app.settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class TimerAndHoursSettingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timerRowStoresPresetAndShowsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(FTTimerSettingsActivity.class).setup().get();
        // let the screen's first (skipped) delay value pass the 100 ms debounce
        Thread.sleep(300);
        // The sleep is real time, since the debounce runs on another thread; idle then runs
        // whatever it posted to the main looper.
        idle();
        activity.findViewById(R.id.checked_btn).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.loading_recycler);
        // off, 5 min, 15 min, 30 min, 1 h, 2 h, custom
        list.getChildAt(2).performClick();
        idle();

        // Index 2 is 15 min: the timer mode becomes 1, and the preset and the delay both become
        // 900000 ms, that is 15 × 60 × 1000.
        assertEquals(1, (int) Settings2.getTimer().get());
        assertEquals(900000L, (long) Settings2.getTimerPreset().get());
        assertEquals(900000L, Settings2.getTimerDelayMillis());
        // Picking an entry closes the dialog.
        assertFalse(dialog.isShowing());
        android.widget.TextView content = activity.findViewById(R.id.checked_btn).findViewById(R.id.tv_content);
        // the stored delay reaches the screen after a 100 ms debounce on another thread
        for (int i = 0; i < 100 && !"15 minutes".contentEquals(content.getText()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("15 minutes", content.getText().toString());
    }

    @Test
    public void activeHoursSwitchAndWheelAreSavedOnStop() {
        ActivityController<FTActiveHoursSettingsActivity> controller =
                Robolectric.buildActivity(FTActiveHoursSettingsActivity.class).setup();
        Activity activity = controller.get();
        View container = activity.findViewById(R.id.container);
        // The wheels' container stays hidden until the switch turns active hours on.
        assertEquals(View.GONE, container.getVisibility());
        activity.findViewById(R.id.switch_item).findViewById(R.id.sw).performClick();
        assertTrue(Settings2.getPrefs().getBoolean("active_hours", false));
        assertEquals(View.VISIBLE, container.getVisibility());

        // drag the start hour wheel to its last item, "12": with AM that is hour 0
        FTWheelPicker hour = activity.findViewById(R.id.first_pickers).findViewById(R.id.hour_picker);
        long now = SystemClock.uptimeMillis();
        // DOWN at y 100, then MOVE and UP at y -5000 at the same instant, a drag long enough to
        // leave the wheel on its last position, 11.
        hour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        hour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, -5000, 0));
        hour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, -5000, 0));
        assertEquals(11, hour.getSelectedItemPosition());

        // Only pause and stop are run, and the schedule is read right after, so saving must be
        // done by the end of stop.
        controller.pause().stop();
        ScheduleSettings saved = Settings2.getActiveHoursInfo();
        // The last item, 12 with AM, is hour 0; the stop hour stays at 22, since the test leaves
        // it alone.
        assertEquals(0, saved.start.hour);
        assertEquals(22, saved.stop.hour);
    }

    @Test
    public void editIntervalShowsMidnightOnTheTwelveAndReturnsTheEntry() {
        // The default entry with its start moved to 0:30 is sent as JSON under EXTRA_ENTRY, with
        // the class name set so the intent targets the edit screen.
        ScheduleSettings entry = ScheduleSettings.createDefault();
        entry.start.hour = 0;
        entry.start.minute = 30;
        Intent intent = new Intent().putExtra("EXTRA_ENTRY", new Gson().toJson(entry));
        intent.setClassName("com.bo.fotoo", FTEditIntervalActivity.class.getName());
        Activity activity = Robolectric.buildActivity(FTEditIntervalActivity.class, intent).setup().get();

        View start = activity.findViewById(R.id.left_item);
        FTWheelPicker hour = start.findViewById(R.id.hour_picker);
        FTWheelPicker amPm = start.findViewById(R.id.second_picker);
        // Hour 0 shows as 12 on the wheel, and the AM/PM wheel rests on its first item.
        assertEquals("12", hour.getData().get(hour.getSelectedItemPosition()));
        assertEquals(0, amPm.getSelectedItemPosition());

        // The next menu item finishes with RESULT_OK and the entry as JSON: start 0:30 and the
        // default stop hour 22 come back unchanged.
        shadowOf(activity).clickMenuItem(R.id.next);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScheduleSettings result = new Gson().fromJson(
                shadowOf(activity).getResultIntent().getStringExtra("EXTRA_ENTRY"), ScheduleSettings.class);
        assertEquals(0, result.start.hour);
        assertEquals(30, result.start.minute);
        assertEquals(22, result.stop.hour);
    }
}
