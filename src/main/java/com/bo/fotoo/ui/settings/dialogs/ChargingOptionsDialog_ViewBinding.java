/*
 * Connects a ChargingOptionsDialog to its inflated views. The constructor looks up each id under
 * source, stores the list, active-hours switch, divider, set-active-hours row and value text in
 * the dialog's fields, and attaches click handlers. Clicks on the set-active-hours row, the
 * active-hours row and the dismiss button go through DebouncingOnClickListener to the dialog's
 * matching methods. All work happens in the constructor, and findRequiredView throws if a required
 * id is absent from the layout.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class ChargingOptionsDialog_ViewBinding implements Unbinder {

    public ChargingOptionsDialog_ViewBinding(final ChargingOptionsDialog target,
                                             View source) {
        target.listView = Utils.b(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
        target.swActiveHours = Utils.b(source, R.id.sw_active_hours, "field 'swActiveHours'",
                SwitchCompat.class);
        target.dividerSetActiveHours = Utils.findRequiredView(source, R.id.divider_set_active_hours,
                "field 'dividerSetActiveHours'");
        View view;
        view = Utils.findRequiredView(source, R.id.layout_set_active_hours, "field 'layoutSetActiveHours' and method " +
                "'onClickSetActiveHours'");
        // The row is stored in its field before its listener is attached, and its handler passes
        // the clicked view through to the dialog.
        target.layoutSetActiveHours = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSetActiveHours(v);
            }
        });
        target.tvActiveHours = Utils.b(source, R.id.tv_active_hours_value, "field 'tvActiveHours'",
                TextView.class);
        // The active-hours row is not kept in any field; only its click is routed, and its handler
        // passes no view argument.
        view = Utils.findRequiredView(source, R.id.layout_active_hours, "method 'onClickLayoutActiveHours'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutActiveHours();
            }
        });


        view = Utils.findRequiredView(source, R.id.ft_tv_btn_dismiss, "method 'onClickDismiss'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDismiss();
            }
        });

    }

    public void unbind() {
    }
}
