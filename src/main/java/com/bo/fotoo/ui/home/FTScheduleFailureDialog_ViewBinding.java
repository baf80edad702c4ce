/*
 * Finds the dismiss button and sends its clicks to the dialog's onDismiss, through a debouncing
 * listener that drops rapid repeat clicks. It stores no fields, so unbind has nothing to clear.
 */
package com.bo.fotoo.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTScheduleFailureDialog_ViewBinding implements Unbinder {
    public FTScheduleFailureDialog_ViewBinding(FTScheduleFailureDialog target, View view) {
        Utils.findRequiredView(view, R.id.ft_tv_btn_dismiss, "method 'onDismiss'")
                .setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View clickedView) {
                        target.onDismiss();
                    }
                });
    }

    @Override
    public void unbind() {
    }
}
