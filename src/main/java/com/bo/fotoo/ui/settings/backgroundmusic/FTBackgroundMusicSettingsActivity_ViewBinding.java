/*
 * Binds FTBackgroundMusicSettingsActivity to its layout: the constructor first fills four view
 * fields, then attaches debounced click listeners to three views that call the activity's enable,
 * shuffle and add handlers. target is final because those listeners capture it. Every lookup is
 * required, so a missing id or a wrong view type throws, naming the field or method.
 */
package com.bo.fotoo.ui.settings.backgroundmusic;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTBackgroundMusicSettingsActivity_ViewBinding implements Unbinder {
    public FTBackgroundMusicSettingsActivity_ViewBinding(final FTBackgroundMusicSettingsActivity
                                                                 target, View source) {
        target.swEnable = Utils.findRequiredViewAsType(source, R.id.sw_enable, "field 'swEnable'",
                SwitchCompat.class);
        target.layoutSettings = Utils.findRequiredView(source, R.id.layout_settings, "field 'layoutSettings'");
        target.swShufflePlay = Utils.findRequiredViewAsType(source, R.id.sw_shuffle_play, "field 'swShufflePlay'",
                SwitchCompat.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'",
                RecyclerView.class);

        // The enable and shuffle rows are wired separately from the swEnable and swShufflePlay
        // switches stored above; a tap on a row goes to the activity handler, which decides what
        // happens to the switch.
        View view = Utils.findRequiredView(source, R.id.layout_enable, "method 'onClickLayoutEnable'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutEnable();
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_shuffle, "method 'onClickLayoutShuffle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutShuffle();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_btn_add, "method 'onClickAdd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAdd();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
