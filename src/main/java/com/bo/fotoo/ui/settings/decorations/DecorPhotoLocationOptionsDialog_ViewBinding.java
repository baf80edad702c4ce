/*
 * Binds the photo location options dialog's notice layout, notice text, list and dismiss button to
 * its fields. Only the notice layout gets a click listener, which forwards to onClickNotice;
 * unbind is empty.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.bo.fotoo.R;

import p0.DebouncingOnClickListener;
import p0.Utils;

public final class DecorPhotoLocationOptionsDialog_ViewBinding implements Unbinder {
  private View noticeLayoutView;

  public DecorPhotoLocationOptionsDialog_ViewBinding(DecorPhotoLocationOptionsDialog target,
      View source) {
    View view;
    // The notice layout is kept as a plain View, with no cast, because it only needs a click
    // target.
    view = Utils.findRequiredView(source, R.id.layout_notice, "field 'layoutNotice' and method 'onClickNotice'");
    target.layoutNotice = view;
    noticeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNotice();
      }
    });
    target.notice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'notice'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
    // The dismiss button is only stored in a field; no listener is attached here.
    target.tvBtnDismiss = Utils.findRequiredViewAsType(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
