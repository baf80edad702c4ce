/*
 * Binds ControlWallPresenter's view fields from a root view and wires the shutdown-cancel button
 * to onClickShutdownCancel; unbind clears the fields and the click listener again.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class ControlWallPresenter_ViewBinding implements Unbinder {
    private ControlWallPresenter target;

    /**
     * Held so unbind can remove the click listener it set.
     */
    private View view2;

    public ControlWallPresenter_ViewBinding(final ControlWallPresenter target, View view) {
        this.target = target;

        target.overlay = Utils.findRequiredView(view, R.id.overlay, "field 'overlay'");
        
        target.layoutFitSystem = Utils.findRequiredViewAsType(view, R.id.layout_fit_system, "field 'layoutFitSystem'", FrameLayout.class);
        
        target.controlWall = Utils.findRequiredViewAsType(view, R.id.control_wall, "field 'controlWall'", ControlWallView.class);
        
        target.layoutShutdownCountDown = Utils.findRequiredView(view, R.id.layout_shutdown_count_down, "field 'layoutShutdownCountDown'");
        
        target.tvShutdownCountDown = Utils.findRequiredViewAsType(view, R.id.tv_shutdown_count_down, "field 'tvShutdownCountDown'", TextView.class);
        
        view2 = Utils.findRequiredView(view, R.id.tv_btn_shutdown_cancel, "method 'onClickShutdownCancel'");
        // ButterKnife's debouncing listener ignores rapid repeated clicks, so
        // onClickShutdownCancel is not run twice by a double tap.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickShutdownCancel();
            }
        });
    }

    @Override
    public void unbind() {
        ControlWallPresenter target = this.target;
        // A second unbind throws, since target is set to null before any fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.overlay = null;
        target.layoutFitSystem = null;
        target.controlWall = null;
        target.layoutShutdownCountDown = null;
        target.tvShutdownCountDown = null;

        view2.setOnClickListener(null);
        view2 = null;
    }
}
