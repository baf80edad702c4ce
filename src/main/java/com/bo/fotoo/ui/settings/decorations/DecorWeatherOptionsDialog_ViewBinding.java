/*
 * Connects a DecorWeatherOptionsDialog to its views. The constructor looks up each bound view in
 * the source view, assigns it to the matching dialog field, and attaches a click listener that
 * routes taps on the location item to onClickLocationItem. unbind undoes this by clearing the
 * fields and the listener, and it may be called only once.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextItemView;

public class DecorWeatherOptionsDialog_ViewBinding implements Unbinder {
    private DecorWeatherOptionsDialog target;

    /**
     * Kept so that unbind can remove the click listener set on this view.
     */
    private View itemLocationView;

    public DecorWeatherOptionsDialog_ViewBinding(DecorWeatherOptionsDialog target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
        target.layoutExtraOptions = Utils.findRequiredView(source, R.id.layout_extra_options, "field 'layoutExtraOptions'");
        View view;
        // The lookup fails, with this description in its message, if the layout lacks the id, so
        // every bound id must exist in the layout.
        view = Utils.findRequiredView(source, R.id.item_location, "field 'itemLocation' and method 'onClickLocationItem'");
        target.itemLocation = Utils.castView(view, R.id.item_location, "field 'itemLocation'", FTTextItemView.class);
        itemLocationView = view;
        // DebouncingOnClickListener drops taps that follow too quickly after one it has just
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocationItem();
            }
        });
        target.dividerDismiss = Utils.findRequiredView(source, R.id.divider_dismiss, "field 'dividerDismiss'");
        target.tvBtnDismiss = Utils.findRequiredViewAsType(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DecorWeatherOptionsDialog target = this.target;
        // A second call fails here instead of acting on a target whose bindings are already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.layoutExtraOptions = null;
        target.itemLocation = null;
        target.dividerDismiss = null;
        target.tvBtnDismiss = null;

        itemLocationView.setOnClickListener(null);
        itemLocationView = null;
    }
}
