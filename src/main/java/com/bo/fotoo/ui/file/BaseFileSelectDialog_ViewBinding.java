/*
 * Looks up the dialog's container and its two footer buttons in the inflated layout and stores
 * them in the dialog's package-private fields. It also attaches click listeners that call
 * onClickDone and onClickDismiss. Utils.findRequiredView throws if an id is missing, and the
 * quoted text names the field or method in that error. DebouncingOnClickListener collapses rapid
 * repeated taps into one call.
 */
package com.bo.fotoo.ui.file;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class BaseFileSelectDialog_ViewBinding implements Unbinder {
    public BaseFileSelectDialog_ViewBinding(final BaseFileSelectDialog target, View source) {
        target.flContainer = Utils.findRequiredViewAsType(source, R.id.ft_container, "field 'flContainer'", FrameLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ft_tv_btn_done, "field 'tvBtnDone' and method 'onClickDone'");
        // The same looked-up view is both cast into the field and given the listener, so a single
        // lookup serves both.
        target.tvBtnDone = Utils.castView(view, R.id.ft_tv_btn_done, "field 'tvBtnDone'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickDone();
            }
        });
        view = Utils.findRequiredView(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss' and method 'onClickDismiss'");
        target.tvBtnDismiss = Utils.castView(view, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickDismiss();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
