/*
 * Fills an OptionViewHolder of MultiChoiceAdapter with its icon, title and checkbox. Each is found
 * by id in the row view and cast by ButterKnife's findRequiredViewAsType, which fails when the id
 * is missing or the view has another type.
 */
package com.bo.fotoo.ui.widgets.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class MultiChoiceAdapter$OptionViewHolder_ViewBinding implements Unbinder {
  public MultiChoiceAdapter$OptionViewHolder_ViewBinding(MultiChoiceAdapter.OptionViewHolder target,
      View source) {
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ft_iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.ft_tv_title, "field 'tvTitle'", TextView.class);
    target.cbSelected = Utils.findRequiredViewAsType(source, R.id.ft_cb_select, "field 'cbSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
  }
}
