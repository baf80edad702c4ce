package com.bo.fotoo.ui.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import com.bo.fotoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.settings.Settings2;

/** "Don't show again" is stored where the home screen reads it; the button closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFailureDialogTest {

    @Test
    public void doNotShowAgainIsStoredInTheSettingsTheHomeScreenReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FTScheduleFailureDialog dialog = new FTScheduleFailureDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        ((CheckBox) dialog.findViewById(R.id.ft_cb_do_not_show_again)).setChecked(true);
        assertTrue(Settings2.getPrefs().getBoolean("schedules_fail_dialog_never_show", false));

        dialog.findViewById(R.id.ft_tv_btn_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
