package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class CountDownPresenter_ViewBinding implements Unbinder {
    /**
     * The activity layout must contain R.id.overlay, or findRequiredView throws.
     */
    public CountDownPresenter_ViewBinding(CountDownPresenter target, View source) {
        target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
        target.mContainer = Utils.b(source, R.id.layout_fit_system, "field 'mContainer'", FrameLayout.class);
    }

}
