/*
 * Fills a GoPremiumDialog's title, feature list and upgrade button fields from the inflated layout
 * and attaches debounced click handlers. The upgrade button calls onClickUpgrade and the close
 * icon calls onClickDismiss. Because GoPremiumDialog calls ButterKnife.bind in every
 * setContentView, a new binding with new listeners is built each time the layout is inflated.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.hanks.htextview.evaporate.EvaporateTextView;

public class GoPremiumDialog_ViewBinding implements Unbinder {

    public GoPremiumDialog_ViewBinding(final GoPremiumDialog target, View source) {
        target.htvTitle = Utils.b(source, R.id.htv_title, "field 'htvTitle'",
                EvaporateTextView.class
        );
        target.recyclerView = Utils.b(source, R
                .id.recycler_view, "field 'recyclerView'", RecyclerView.class
        );
        View view;

        // The same upgrade view is stored in tvBtnUpgrade and given the upgrade click handler.
        view = Utils.findRequiredView(source, R.id.tv_btn_upgrade, "field 'tvBtnUpgrade' and method 'onClickUpgrade'");
        target.tvBtnUpgrade = Utils.a(view, R.id.tv_btn_upgrade, "field "
                + "'tvBtnUpgrade'", TextView.class
        );
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickUpgrade();
            }
        });
        // The close icon is not kept in any field; only its click is routed to the dialog.
        view = Utils.findRequiredView(source, R.id.iv_btn_close, "method 'onClickDismiss'");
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
