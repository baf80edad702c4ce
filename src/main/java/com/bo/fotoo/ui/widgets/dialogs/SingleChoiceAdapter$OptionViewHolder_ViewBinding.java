/*
 * Fills a SingleChoiceAdapter row holder with its icon, title and selection mark, each found in
 * the row view by resource id. It runs from the holder's constructor through ButterKnife.bind.
 */
package com.bo.fotoo.ui.widgets.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class SingleChoiceAdapter$OptionViewHolder_ViewBinding implements Unbinder {
  public SingleChoiceAdapter$OptionViewHolder_ViewBinding(SingleChoiceAdapter.OptionViewHolder target,
      View source) {
    target.ivIcon = Utils.b(source, R.id.ft_iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.b(source, R.id.ft_tv_title, "field 'tvTitle'", TextView.class);
    target.ivSelected = Utils.b(source, R.id.ft_iv_selected, "field 'ivSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
