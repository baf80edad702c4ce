/*
 * Tests the schedule screens through their views. The edit screen builds an entry from wheel drags
 * and a day dialog, and on save the entry is stored and two alarms are set. A cancelled back press
 * must not lose the start time. On the list screen a switch is saved after a one-second delay, a
 * row opens the edit screen for that entry, and a long-press menu deletes it. Results are read
 * back through Settings2, the alarm manager shadow and the list rows' texts.
 */
package com.bo.fotoo.ui.settings.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bo.fotoo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import app.schedule.ScheduleEntry;
import app.schedule.StartSchedule;
import app.settings.Settings2;
import ui.dialog.DialogTextTest;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSettingsTest {

    @Before
    public void allowAlarmsAndLaunch() {
        // Exact alarms, drawing over other apps and notifications are all allowed up front, so
        // each flow runs with these shadows reporting them as allowed.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel of a start/stop row by dy pixels: far up ends on its last item, far down on its first. */
    private static void turn(View row, int wheel, int dy) {
        // The wheel is looked up inside the row's pickers container, because the start row and the
        // stop row use the same wheel ids.
        View picker = row.findViewById(R.id.pickers).findViewById(wheel);
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp; the test relies only on where the drag ends.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    private static List<ScheduleEntry> stored() {
        // Blocks until the schedules observable emits its first value and returns that value's
        // list of entries.
        return Settings2.getSchedules().toBlocking().first().items;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editScreenAddsScheduleThatIsStoredArmedAndListed() {
        Activity edit = Robolectric.buildActivity(FTScheduleEditActivity.class).setup().get();
        edit.findViewById(R.id.days_per_week_switch).performClick();
        View start = edit.findViewById(R.id.days_per_week);
        assertEquals(View.VISIBLE, start.getVisibility());
        // "12" AM, minute 00: midnight
        turn(start, R.id.hour_picker, -5000);
        turn(start, R.id.second_picker, 5000);
        turn(start, R.id.minute_picker, 5000);
        // The day dialog lists Sunday first, so child 1 is Monday and child 3 is Wednesday; the
        // stored mask is 1 << 1 | 1 << 3 = 2 | 8.
        start.findViewById(R.id.second_section).performClick();
        idle();
        Dialog days = ShadowDialog.getLatestDialog();
        RecyclerView list = days.findViewById(R.id.loading_recycler);
        list.getChildAt(1).performClick(); // Monday
        list.getChildAt(3).performClick(); // Wednesday
        days.dismiss();
        assertEquals("Mon Wed", text(start, R.id.label));

        edit.findViewById(R.id.hours_per_day_switch).performClick();
        View stop = edit.findViewById(R.id.hours_per_day);
        // "01" PM, minute 59
        turn(stop, R.id.hour_picker, 5000);
        turn(stop, R.id.second_picker, -5000);
        turn(stop, R.id.minute_picker, -5000);
        // Tapping this view saves the entry and finishes the screen.
        edit.findViewById(R.id.usage_option_text).performClick();
        assertTrue(edit.isFinishing());

        List<ScheduleEntry> items = stored();
        assertEquals(1, items.size());
        ScheduleEntry entry = items.get(0);
        assertTrue(entry.enabled);
        assertEquals(0, entry.startSchedule.hour);
        assertEquals(0, entry.startSchedule.minute);
        assertEquals(2 | 8, entry.startSchedule.repeat);
        assertEquals(13, entry.stopSchedule.hour);
        assertEquals(59, entry.stopSchedule.minute);
        AlarmManager alarms = (AlarmManager) edit.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        // Two alarms are set, one for the start and one for the stop.
        assertEquals(2, set.size());
        // start: the next Monday or Wednesday midnight; the one-shot stop: 13:59 of that day
        Calendar on = Calendar.getInstance();
        // The earlier trigger is the start and the later one the stop, because the stop falls
        // later on the same day.
        on.setTimeInMillis(Math.min(set.get(0).getTriggerAtMs(), set.get(1).getTriggerAtMs()));
        Calendar off = Calendar.getInstance();
        off.setTimeInMillis(Math.max(set.get(0).getTriggerAtMs(), set.get(1).getTriggerAtMs()));
        int day = on.get(Calendar.DAY_OF_WEEK);
        assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY);
        // The hour and the minute are never negative, so a sum of 0 means both are 0 (midnight).
        assertEquals(0, on.get(Calendar.HOUR_OF_DAY) + on.get(Calendar.MINUTE));
        assertEquals(on.get(Calendar.DAY_OF_YEAR), off.get(Calendar.DAY_OF_YEAR));
        // 13 * 60 + 59 = 839 minutes after midnight.
        assertEquals(13 * 60 + 59, off.get(Calendar.HOUR_OF_DAY) * 60 + off.get(Calendar.MINUTE));

        Activity screen = Robolectric.buildActivity(FTScheduleSettingsActivity.class).setup().get();
        idle();
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        // The time and its AM/PM mark sit in separate views, so the test joins them before
        // comparing.
        assertEquals("12:00AM", text(row, R.id.row_title) + text(row, R.id.row_subtitle));
        assertEquals("01:59PM", text(row, R.id.row_right_text) + text(row, R.id.row_detail));
    }

    @Test
    public void stopCheckedAfterACancelledBackIsSavedWithTheStart() {
        FTScheduleEditActivity edit = Robolectric.buildActivity(FTScheduleEditActivity.class).setup().get();
        edit.findViewById(R.id.days_per_week_switch).performClick();
        // Going back after a change opens a confirm dialog. Its negative button keeps the editor
        // open with the start time still set.
        edit.getOnBackPressedDispatcher().onBackPressed();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        edit.findViewById(R.id.hours_per_day_switch).performClick();
        edit.findViewById(R.id.usage_option_text).performClick();

        ScheduleEntry entry = stored().get(0);
        assertNotNull(entry.startSchedule);
        assertNotNull(entry.stopSchedule);
    }

    @Test
    public void listTogglesEditsAndDeletesASchedule() throws Exception {
        // The seeded entry starts at 8:00 (minute left at 0) on every day: 127 sets all seven day
        // bits, which the editor shows as "Every day".
        ScheduleEntry seeded = new ScheduleEntry();
        seeded.id = "1";
        seeded.enabled = true;
        seeded.startSchedule = new StartSchedule();
        seeded.startSchedule.hour = 8;
        seeded.startSchedule.repeat = 127;
        Settings2.saveSchedule(seeded);
        Activity screen = Robolectric.buildActivity(FTScheduleSettingsActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        DialogTextTest.assertReadable("Schedules", screen.getWindow().getDecorView(), "Add schedule");

        // the switch is saved after a 1 s pause
        list.getChildAt(0).findViewById(R.id.toggle_switch).performClick();
        assertTrue(Settings2.getSchedule("1").enabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(Settings2.getSchedule("1").enabled);

        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The intent recorded by the row click is reused to build the editor, so the editor opens
        // on entry "1".
        Activity edit = Robolectric.buildActivity(FTScheduleEditActivity.class, open).setup().get();
        View start = edit.findViewById(R.id.days_per_week);
        assertEquals("Every day", text(start, R.id.label));
        // Dragging the minute wheel up ends on 59. The entry is then expected to be updated in
        // place (still one entry), to keep hour 8, and to be enabled again even though the switch
        // had turned it off.
        turn(start, R.id.minute_picker, -5000);
        edit.findViewById(R.id.usage_option_text).performClick();
        idle();
        assertEquals(1, stored().size());
        ScheduleEntry saved = Settings2.getSchedule("1");
        assertEquals(8, saved.startSchedule.hour);
        assertEquals(59, saved.startSchedule.minute);
        assertTrue(saved.enabled);

        list.getChildAt(0).performLongClick();
        ListView menu = (ListView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The long press shows a dialog holding a ListView. Item 0 is clicked with a view built
        // from its adapter, and the test expects that item to delete the entry and bring up the
        // empty text.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_text).getVisibility());
    }
}
