/*
 * Binds GuideGesturePresenter's overlay and layoutFitSystem fields to views in the given source
 * view, and clears them in unbind.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class GuideGesturePresenter_ViewBinding implements Unbinder {
    private GuideGesturePresenter target;

    public GuideGesturePresenter_ViewBinding(GuideGesturePresenter target, View source) {
        this.target = target;
        // findRequiredView throws if the source has no view with this id.
        target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
        target.layoutFitSystem = Utils.b(source, R.id.layout_fit_system, "field 'layoutFitSystem'", FrameLayout.class);
    }

    public void unbind() {
        GuideGesturePresenter target = this.target;
        // A second unbind throws instead of returning silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.overlay = null;
        target.layoutFitSystem = null;
    }

}
