/*
 * Generated binder for PhotoStreamOptionsDialog: stores the root and the two option buttons, and
 * routes the option and dismiss buttons to their click methods.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class PhotoStreamOptionsDialog_ViewBinding implements Unbinder {
  public PhotoStreamOptionsDialog_ViewBinding(final PhotoStreamOptionsDialog target, View source) {
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", LinearLayout.class);
    View view;
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_select_folders, "field 'mTvBtnSelectFolder' and method 'onClickSelectFolders'");
    target.mTvBtnSelectFolder = Utils.castView(view, R.id.ft_tv_btn_select_folders, "field 'mTvBtnSelectFolder'", TextView.class);
    // Debounced, so a quick second tap is dropped before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelectFolders();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_unlink, "field 'mTvBtnUnlink' and method 'onClickUnlink'");
    target.mTvBtnUnlink = Utils.castView(view, R.id.ft_tv_btn_unlink, "field 'mTvBtnUnlink'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickUnlink();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_dismiss, "method 'onClickDismiss'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDismiss();
      }
    });
  }

  /**
   * Nothing is undone on unbind.
   */
  @Override public void unbind() {
  }
}
