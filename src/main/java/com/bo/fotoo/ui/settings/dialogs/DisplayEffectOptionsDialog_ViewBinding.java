/*
 * Fills a DisplayEffectOptionsDialog's view fields from the inflated layout: the root, list,
 * progress bar, empty text, both switches and their rows, the speed row and slider, and the
 * dismiss divider and button. The bokeh and match-orientation rows also get debounced click
 * handlers that call the dialog's row methods, which toggle the switches. The dismiss button is
 * only stored here; its click is set up in the dialog's onCreate. findRequiredView throws if a
 * required id is absent, naming the field or method from its description string.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;

public class DisplayEffectOptionsDialog_ViewBinding implements Unbinder {

    public DisplayEffectOptionsDialog_ViewBinding(final DisplayEffectOptionsDialog target,
                                                  View source) {
        target.root = Utils.b(source, R.id.root, "field 'root'", ViewGroup.class);
        target.listView = Utils.b(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
        target.progressBar = Utils.b(source, R.id.ft_progress, "field " +
                "'progressBar'", ContentLoadingProgressBar.class);
        target.tvEmpty = Utils.b(source, R.id.ft_empty, "field 'tvEmpty'", TextView.class);
        View view;

        // Each row is stored in its field and also given a listener. The listener reaches the
        // dialog through the final target captured by the anonymous class.
        view = Utils.findRequiredView(source, R.id.layout_bokeh_bg, "field 'layoutSwBokehBg' and method 'onClickLayoutBokehBg'");
        target.layoutSwBokehBg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutBokehBg();
            }
        });
        target.swBokehBg = Utils.b(source, R.id.sw_bokeh_bg, "field 'swBokehBg'", SwitchCompat.class);
        view = Utils.findRequiredView(source, R.id.layout_match_orientation, "field 'layoutSwMatchOrientation' and " +
                "method 'onClickLayoutMatchOrientation'"
        );
        target.layoutSwMatchOrientation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLayoutMatchOrientation();
            }
        });
        target.swMatchOrientation = Utils.b(source, R.id.sw_match_orientation, "field 'swMatchOrientation'",
                SwitchCompat.class
        );

        // The speed row and the dismiss divider are looked up as plain Views; the dialog only
        // changes their visibility.
        target.layoutAnimationSpeed = Utils.findRequiredView(source,
                R.id.layout_animation_speed, "field 'layoutAnimationSpeed'"
        );
        target.sbSpeed = Utils.b(source, R.id.slider_speed, "field 'sbSpeed'",
                AppCompatSeekBar.class
        );

        target.dividerDismiss = Utils.findRequiredView(source, R.id
                .divider_dismiss, "field 'dividerDismiss'"
        );
        target.tvBtnDismiss = Utils.b(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'",
                TextView.class

        );

    }

    public void unbind() {
    }
}
