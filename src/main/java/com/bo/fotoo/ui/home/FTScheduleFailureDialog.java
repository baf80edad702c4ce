/*
 * Full-screen dialog that shows the ft_dialog_schedule_failure layout with a dismiss button and a
 * checkbox. Each toggle of the checkbox writes its state to "schedules_fail_dialog_never_show" in
 * the Settings2 preferences. In landscape the window width is set to Dimens.dialogWidth.
 */
package com.bo.fotoo.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import app.settings.Settings2;
import ui.dialog.FullScreenDialog;
import util.Dimens;

public class FTScheduleFailureDialog extends FullScreenDialog {

    public FTScheduleFailureDialog(Context context) {
        super(context, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_schedule_failure);

        // Must follow setContentView so the dismiss button exists when its click is bound.
        ButterKnife.bind(this);

        CheckBox checkBox = findViewById(R.id.ft_cb_do_not_show_again);
        // Writes on every change, so unchecking the box stores false again.
        checkBox.setOnCheckedChangeListener((button, checked) -> Settings2.getPrefs().edit()
                .putBoolean("schedules_fail_dialog_never_show", checked).apply());

    }

    /**
     * Called by FTScheduleFailureDialog_ViewBinding when the dismiss button is clicked.
     */
    void onDismiss() {
        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // setup dialog size on landscape orientation
        if (getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // The width is set after super.show so the size applies to the shown window; portrait
            // keeps the default layout.
            getWindow().setLayout(Dimens.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
