/*
 * Fills LockView's lock-button container, lock icon and message text fields from the given root
 * view by resource id, checking each view's type. A missing or wrongly typed view makes the lookup
 * throw during construction.
 */
package com.bo.fotoo.ui.widgets.lock;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class LockView_ViewBinding implements Unbinder {

    public LockView_ViewBinding(LockView lockView, View view) {
        lockView.mLayoutBtnLock = Utils.findRequiredViewAsType(view, R.id.layout_btn_lock, "field 'mLayoutBtnLock'", FrameLayout.class);
        lockView.mIvBtnLock = Utils.findRequiredViewAsType(view, R.id.iv_btn_lock, "field 'mIvBtnLock'", ImageView.class);
        lockView.mTvMsg = Utils.findRequiredViewAsType(view, R.id.tv_msg, "field 'mTvMsg'", TextView.class);
    }

    /**
     * Empty body, so the three LockView fields keep their view references after unbinding.
     */
    public void unbind() {
    }
}
