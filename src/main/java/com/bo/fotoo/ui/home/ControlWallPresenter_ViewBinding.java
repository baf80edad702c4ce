package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

/**
 * Binds the presenter's view fields and the shutdown cancel button. A missing view id fails at
 * bind time, not on first use.
 */
public class ControlWallPresenter_ViewBinding implements Unbinder {
    public ControlWallPresenter_ViewBinding(final ControlWallPresenter target, View view) {
        target.overlay = Utils.findRequiredView(view, R.id.overlay, "field 'overlay'");
        
        target.layoutFitSystem = Utils.findRequiredViewAsType(view, R.id.layout_fit_system, "field 'layoutFitSystem'", FrameLayout.class);
        
        target.controlWall = Utils.findRequiredViewAsType(view, R.id.control_wall, "field 'controlWall'", ControlWallView.class);
        
        target.layoutShutdownCountDown = Utils.findRequiredView(view, R.id.layout_shutdown_count_down, "field 'layoutShutdownCountDown'");
        
        target.tvShutdownCountDown = Utils.findRequiredViewAsType(view, R.id.tv_shutdown_count_down, "field 'tvShutdownCountDown'", TextView.class);
        
        View view2 = Utils.findRequiredView(view, R.id.tv_btn_shutdown_cancel, "method 'onClickShutdownCancel'");
        // The debouncing listener ignores rapid repeat clicks, so one tap cancels the timer once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickShutdownCancel();
            }
        });
    }
}
