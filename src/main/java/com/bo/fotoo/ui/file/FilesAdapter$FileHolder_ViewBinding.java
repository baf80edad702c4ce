/*
 * Fills a list row's icon, title and checkbox fields from the row layout when FileHolder's
 * constructor calls ButterKnife.bind. Row listeners are set by FileHolder itself, not here.
 */
package com.bo.fotoo.ui.file;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FilesAdapter$FileHolder_ViewBinding implements Unbinder {
    public FilesAdapter$FileHolder_ViewBinding(FilesAdapter.FileHolder target, View source) {
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ft_iv_icon, "field 'ivIcon'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.ft_tv_title, "field 'tvTitle'", TextView.class);
        target.cbSelect = Utils.findRequiredViewAsType(source, R.id.ft_cb_select, "field 'cbSelect'", CheckBox.class);
    }

    @Override
    public void unbind() {
    }
}
