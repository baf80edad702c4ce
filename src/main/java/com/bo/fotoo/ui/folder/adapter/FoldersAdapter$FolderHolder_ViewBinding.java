/*
 * Fills a folder row holder's icon, title, checkbox and arrow fields from the matching ids in its
 * inflated layout. FolderHolder.bind then sets their content and visibility for each entry the row
 * shows.
 */
package com.bo.fotoo.ui.folder.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FoldersAdapter$FolderHolder_ViewBinding implements Unbinder {
  public FoldersAdapter$FolderHolder_ViewBinding(FoldersAdapter.FolderHolder target, View source) {
    target.ivIcon = Utils.b(source, R.id.ft_iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.b(source, R.id.ft_tv_title, "field 'tvTitle'", TextView.class);
    target.cbSelect = Utils.b(source, R.id.ft_cb_select, "field 'cbSelect'", CheckBox.class);
    target.ivRightArrow = Utils.b(source, R.id.ft_iv_right_arrow, "field 'ivRightArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
