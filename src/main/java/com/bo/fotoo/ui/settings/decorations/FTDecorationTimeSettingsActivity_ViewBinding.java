/*
 * Binds the date-and-time decoration settings screen: it stores the enable switch, the customize
 * row, the preview image, the decoration overlay and the guide text on
 * FTDecorationTimeSettingsActivity. It routes taps on the customize and enable rows to the
 * activity's handlers. Every view is looked up as required, so a layout missing any id fails
 * during construction.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;

public class FTDecorationTimeSettingsActivity_ViewBinding implements Unbinder {
    public FTDecorationTimeSettingsActivity_ViewBinding(final FTDecorationTimeSettingsActivity target, View source) {
        target.mSwDateTime = Utils.findRequiredViewAsType(source, R.id.sw_date_time, "field 'mSwDateTime'", SwitchCompat.class);
        // The customize row is both stored and clickable, so one lookup feeds the field and the
        // listener.
        View view = Utils.findRequiredView(source, R.id.layout_customize, "field 'mLayoutCustomize' and method 'onClickCustomize'");
        target.mLayoutCustomize = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickCustomize();
            }
        });
        target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
        target.mDecorView = Utils.findRequiredViewAsType(source, R.id.decorations, "field 'mDecorView'", FTDecorationView.class);
        target.mTvGuide = Utils.findRequiredViewAsType(source, R.id.tv_guide, "field 'mTvGuide'", TextView.class);
        // The enable row is click-only, so no field keeps the view.
        Utils.findRequiredView(source, R.id.layout_enable, "method 'onClickLayoutEnable'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickLayoutEnable();
            }
        });
    }

    public void unbind() {

    }
}
