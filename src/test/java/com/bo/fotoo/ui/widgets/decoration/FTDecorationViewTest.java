/*
 * Tests FTDecorationView inside a bare Activity under Robolectric. It covers the time and date
 * stamp, its one-second tick and its D-pad moves, then the photo-details rows with their timed
 * show and hide, and the legend icons on those rows. Views are reached through ItemImageBinding
 * and FrameTextBinding bound to the view's children. The main looper is idled or advanced so that
 * ticks and animations run. assertShowsNow compares the shown time with the wall clock, which is
 * why the tick test also sleeps in real time.
 */
package com.bo.fotoo.ui.widgets.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bo.fotoo.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.binding.FrameTextBinding;
import app.ui.binding.ItemImageBinding;

@RunWith(RobolectricTestRunner.class)
public class FTDecorationViewTest {

    /**
     * Accepts the text if it equals the formatted time at any instant from since to 999 ms past
     * now. The 500 ms step means no second in that span is skipped. Example: since 10:00:00.700
     * and now 10:00:01.200 try .700, 01.200 and 01.700, so both 10:00:00 and 10:00:01 pass.
     */
    private static void assertShowsNow(SimpleDateFormat format, long since, TextView view) {
        String shown = view.getText().toString();
        for (long t = since; t <= System.currentTimeMillis() + 999; t += 500) {
            if (shown.equals(format.format(new Date(t)))) return;
        }
        throw new AssertionError("not the current time: " + shown);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrows unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void showsTickingTimeAndDateAndMovesOnDpad() {
        // Taken before the view exists, so the first time shown cannot be earlier than start.
        long start = System.currentTimeMillis();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FTDecorationView view = new FTDecorationView(activity, null);
        // date with full weekday and year; time on a 24-hour clock with seconds
        view.setDateTimeFlags(1 | 2 | 8 | 0x100000 | 0x200000 | 0x400000);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        View stamp = view.findViewById(R.id.root_container_time);
        ItemImageBinding b = ItemImageBinding.bind(stamp);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        assertShowsNow(time, start, b.subtitleView);
        String date = b.titleView.getText().toString();
        // Only the weekday and the year are checked, by containment, because the rest of the
        // date's wording depends on the locale.
        assertTrue(date, date.contains(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date())));
        assertTrue(date, date.contains(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date())));

        // the stamp ticks every second
        String before = b.subtitleView.getText().toString();
        // Real time has to pass because the text is checked against the wall clock; tick then
        // marks the earliest time the new text may show.
        sleep(1100);
        long tick = System.currentTimeMillis();
        // Moves the main looper's clock on by one second, so looper work due within that second
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, b.subtitleView.getText().toString());
        assertShowsNow(time, tick, b.subtitleView);

        // bottom right (9) by default; D-pad left moves it to bottom centre (8), up to top centre (2)
        List<Integer> moves = new ArrayList<>();
        // Collects each position the view reports after a move, in order.
        view.setOnDragResultListener(moves::add);
        view.setEnableDragMode(true);
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        // The rules are read again after each key because the layout params carry the stamp's
        // placement; a non-zero entry means that rule is set.
        int[] rules = ((RelativeLayout.LayoutParams) stamp.getLayoutParams()).getRules();
        assertNotEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        rules = ((RelativeLayout.LayoutParams) stamp.getLayoutParams()).getRules();
        assertNotEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(List.of(8, 2), moves);
    }

    @Test
    public void photoDetailsShowInTheirRowsThenHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FTDecorationView view = new FTDecorationView(activity, null);
        activity.setContentView(view);
        // name, folder and location rows on; time taken on
        view.applyPhotoInfoFlags(1 | 2 | 8, 1);
        // A full path goes in, but only the file name is expected to show.
        view.setPhotoName("/DCIM/Trip/beach.jpg");
        view.setPhotoParentName("Trip");
        view.setPhotoTimeTaken("Mon, 1 Jun 2020");
        view.setPhotoLocation(null);
        // The details frame is the view's second child.
        FrameTextBinding details = FrameTextBinding.bind(view.getChildAt(1));
        assertEquals("beach.jpg", details.tvPhotoName.getText().toString());
        assertEquals("Trip", details.tvPhotoParent.getText().toString());
        assertEquals("Mon, 1 Jun 2020", details.tvPhotoTimeTaken.getText().toString());
        // no place known: its row stays hidden
        assertEquals(View.GONE, details.tvPhotoLocation.getVisibility());

        // With these arguments the frame is fully shown by 2 s and gone by 8 s in total, as the
        // idles below check.
        view.showDetailsAnimated(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, details.contentFrame.getVisibility());
        assertEquals(1f, details.tvPhotoName.getAlpha(), 0f);
        assertEquals(1f, details.tvPhotoTimeTaken.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, details.contentFrame.getVisibility());
    }

    @Test
    public void legendIconsSitOnTheirOwnRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FTDecorationView view = new FTDecorationView(activity, null);
        activity.setContentView(view);
        view.setEnableDetailsLegendIcons(true);
        FrameTextBinding details = FrameTextBinding.bind(view.getChildAt(1));
        assertEquals(R.drawable.ic_folder, legendIcon(details.tvPhotoParent));
        assertEquals(R.drawable.ic_clock, legendIcon(details.tvPhotoTimeTaken));
        assertEquals(R.drawable.ic_place, legendIcon(details.tvPhotoLocation));
    }

    private static int legendIcon(TextView row) {
        // Index 0 of the compound drawables is the left one; the shadow reports the resource it
        // was created from.
        return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
