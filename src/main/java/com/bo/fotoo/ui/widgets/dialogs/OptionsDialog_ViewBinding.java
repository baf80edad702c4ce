/*
 * Assigns the list, progress bar, empty text, divider and dismiss button of an OptionsDialog from
 * the source view by resource id. OptionsDialog's onCreate reaches it through ButterKnife.bind
 * after setContentView, so the ids must exist in that layout.
 */
package com.bo.fotoo.ui.widgets.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;

public class OptionsDialog_ViewBinding implements Unbinder {
  public OptionsDialog_ViewBinding(OptionsDialog target, View source) {
    target.listView = Utils.b(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
    target.progressBar = Utils.b(source, R.id.ft_progress, "field 'progressBar'", ContentLoadingProgressBar.class);
    target.tvEmpty = Utils.b(source, R.id.ft_empty, "field 'tvEmpty'", TextView.class);
    // The divider is fetched as a plain View, matching the View type of dividerDismiss.
    target.dividerDismiss = Utils.findRequiredView(source, R.id.divider_dismiss, "field 'dividerDismiss'");
    target.tvBtnDismiss = Utils.b(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
