/*
 * Binds the decorations overview screen: it stores the preview image, the decoration overlay, the
 * size-control container, its vertical slider and the percent label on
 * FTDecorationsSettingsActivity. It routes taps on the date-time and photo-details rows to the
 * activity's handlers. All lookups are required, so every id must exist in the layout.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;
import com.bosphere.verticalslider.VerticalSlider;

public class FTDecorationsSettingsActivity_ViewBinding implements Unbinder {
    public FTDecorationsSettingsActivity_ViewBinding(final FTDecorationsSettingsActivity target, View source) {
        target.mIvImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'mIvImage'", ImageView.class);
        target.mDecorView = Utils.findRequiredViewAsType(source, R.id.decorations, "field 'mDecorView'", FTDecorationView.class);
        // The size-control layout is looked up without a type, because only View is needed for it,
        // while the slider must be a VerticalSlider or the cast check fails.
        target.mLayoutSizeControl = Utils.findRequiredView(source, R.id.layout_size_control, "field 'mLayoutSizeControl'");
        target.mSizeSlider = Utils.findRequiredViewAsType(source, R.id.slider_size, "field 'mSizeSlider'", VerticalSlider.class);
        target.mSliderPercent = Utils.findRequiredViewAsType(source, R.id.slider_percent, "field 'mSliderPercent'", TextView.class);
        // Both navigation rows are click-only and go through debounced listeners, so a fast double
        // tap calls onClickDateTime or onClickPhotoDetails once.
        Utils.findRequiredView(source, R.id.layout_date_time, "method 'onClickDateTime'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickDateTime();
            }
        });
        Utils.findRequiredView(source, R.id.layout_photo_details, "method 'onClickPhotoDetails'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickPhotoDetails();
            }
        });
    }

    public void unbind() {

    }
}
