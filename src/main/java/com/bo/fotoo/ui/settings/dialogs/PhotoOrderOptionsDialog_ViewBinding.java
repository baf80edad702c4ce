/*
 * Assigns a PhotoOrderOptionsDialog's four bound fields from the views found in the source view,
 * failing if any id is missing. unbind clears those fields and the target, and it throws if called
 * a second time. No listeners are attached here, because the dialog sets its own in onCreate.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;

public class PhotoOrderOptionsDialog_ViewBinding implements Unbinder {
    private PhotoOrderOptionsDialog target;

    public PhotoOrderOptionsDialog_ViewBinding(PhotoOrderOptionsDialog target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
        target.itemAutoResume = Utils.findRequiredViewAsType(source, R.id.item_auto_resume, "field 'itemAutoResume'", FTTextSwitchItemView.class);
        target.dividerDismiss = Utils.findRequiredView(source, R.id.divider_dismiss, "field 'dividerDismiss'");
        target.tvBtnDismiss = Utils.findRequiredViewAsType(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoOrderOptionsDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields is what makes a repeated unbind throw at the check
        // above.
        this.target = null;

        target.listView = null;
        target.itemAutoResume = null;
        target.dividerDismiss = null;
        target.tvBtnDismiss = null;
    }
}
