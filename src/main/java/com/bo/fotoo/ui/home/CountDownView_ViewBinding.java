/*
 * Looks up CountDownView's child views by id, stores them in its fields, and sends premium-button
 * clicks to onClickGoPremium. unbind does nothing, so the fields and the click listener stay in
 * place.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.clock.DigitalClockView;
import com.bo.fotoo.ui.widgets.grav.GravView;

public class CountDownView_ViewBinding implements Unbinder {
    public CountDownView_ViewBinding(CountDownView target, View source) {
        target.mGravView = Utils.b(source, R.id.grav, "field 'mGravView'", GravView.class);
        target.mTvTitle = Utils.b(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mClock = Utils.b(source, R.id.clock, "field 'mClock'", DigitalClockView.class);
        View view;
        // The same button is both stored in mBtnGoPremium and given the click listener, so the
        // message names the field and the method.
        view = Utils.findRequiredView(source, R.id.tv_btn_go_premium,
                "field 'mBtnGoPremium' and method 'onClickGoPremium'");
        target.mBtnGoPremium = Utils.a(view, R.id.tv_btn_go_premium, "field 'mBtnGoPremium'", TextView.class);
        // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a
        // burst of taps calls onClickGoPremium once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickGoPremium();
            }
        });
        // findRequiredView throws if the layout has no view with this id.
        target.mBottomPadding = Utils.findRequiredView(source, R.id.padding_bottom, "field 'mBottomPadding'");
    }

    @Override
    public void unbind() {
    }

}
