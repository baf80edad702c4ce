package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class GuideGesturePresenter_ViewBinding implements Unbinder {
    public GuideGesturePresenter_ViewBinding(GuideGesturePresenter target, View source) {
        // Same ids as CountDownPresenter's binding, so both presenters share the overlay and
        // container.
        target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
        target.layoutFitSystem = Utils.b(source, R.id.layout_fit_system, "field 'layoutFitSystem'", FrameLayout.class);
    }

}
