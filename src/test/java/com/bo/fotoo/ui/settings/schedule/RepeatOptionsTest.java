/*
 * Tests the weekly repeat screen. It is started with a day mask in EXTRA_REPEAT_FLAGS, and the
 * tests read the mask back from the result the screen sets. Row i stands for bit 1 << i. With the
 * start mask 5 = 1 | 4, rows 0 and 2 begin checked and Monday (row 1, bit 2) begins unchecked. A
 * tap flips the row's bit and sets RESULT_OK with the new mask at once, with no looper idle in
 * between. That result must also survive the activity being recreated.
 */
package com.bo.fotoo.ui.settings.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RepeatOptionsTest {

    @Test
    public void weekdayTapsSetAndClearTheirBitsInTheReturnedMask() {
        Intent start = new Intent().putExtra("EXTRA_REPEAT_FLAGS", 5);
        Activity screen = Robolectric.buildActivity(FTScheduleRepeatOptionsActivity.class, start)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is found by walking the view tree: the content frame, then its first child,
        // that child's first child, and that view's first child. The walk depends on how the
        // screen's layout is nested.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // All seven day rows are laid out at once, so list positions and day bits line up.
        assertEquals(7, list.getChildCount());
        ViewGroup monday = (ViewGroup) list.getChildAt(1);
        assertEquals("Every Monday", ((TextView) monday.findViewById(R.id.ft_tv_title)).getText().toString());
        assertFalse(((CheckBox) monday.findViewById(R.id.ft_cb_select)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.ft_cb_select)).isChecked());

        monday.performClick();
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(((CheckBox) monday.findViewById(R.id.ft_cb_select)).isChecked());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Tapping Monday adds bit 2: 5 | 2 = 7.
        assertEquals(7, shadow.getResultIntent().getIntExtra("EXTRA_REPEAT_FLAGS", 0));

        list.getChildAt(0).performClick();
        // Tapping row 0 clears bit 1: 7 & ~1 = 6.
        assertEquals(6, shadow.getResultIntent().getIntExtra("EXTRA_REPEAT_FLAGS", 0));
    }

    @Test
    public void aWeekdayTappedBeforeRecreationIsStillReturned() {
        Intent start = new Intent().putExtra("EXTRA_REPEAT_FLAGS", 5);
        ActivityController<FTScheduleRepeatOptionsActivity> controller =
                Robolectric.buildActivity(FTScheduleRepeatOptionsActivity.class, start).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        list.getChildAt(1).performClick();

        // recreate() destroys the activity and builds a new one. The mask 7 from the earlier
        // Monday tap must still be the result of the new instance.
        controller.recreate();
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra("EXTRA_REPEAT_FLAGS", 0));
    }
}
