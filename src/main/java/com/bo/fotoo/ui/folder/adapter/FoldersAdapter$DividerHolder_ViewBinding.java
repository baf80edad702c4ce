/*
 * Sets a divider row holder's title field from the title id in its inflated layout. Unbinding
 * leaves the field as it is.
 */
package com.bo.fotoo.ui.folder.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FoldersAdapter$DividerHolder_ViewBinding implements Unbinder {
  public FoldersAdapter$DividerHolder_ViewBinding(FoldersAdapter.DividerHolder target, View source) {
    target.tvTitle = Utils.b(source, R.id.ft_tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
