/*
 * Binds CountDownPresenter's overlay and container fields to views in the given source view, and
 * clears them again in unbind.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class CountDownPresenter_ViewBinding implements Unbinder {
    private CountDownPresenter target;

    public CountDownPresenter_ViewBinding(CountDownPresenter target, View source) {
        this.target = target;
        // findRequiredView throws if no view with this id exists in source.
        target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
        target.mContainer = Utils.b(source, R.id.layout_fit_system, "field 'mContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        CountDownPresenter target = this.target;
        // After the first unbind the target is null, so later calls return without doing anything.
        if (target == null) {
            return;
        }
        this.target = null;
        target.mOverlay = null;
        target.mContainer = null;
    }

}
