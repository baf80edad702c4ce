/*
 * Connects a BaseFolderSelectDialog to its layout. It assigns the container field, routes taps on
 * the dismiss control to onClickDismiss through a debouncing listener, and undoes both in unbind.
 */
package com.bo.fotoo.ui.folder;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class BaseFolderSelectDialog_ViewBinding implements Unbinder {
  private BaseFolderSelectDialog target;

  private View dismissView;

  public BaseFolderSelectDialog_ViewBinding(final BaseFolderSelectDialog target, View source) {
    this.target = target;

    // Both lookups are required views, so the layout must contain both ids.
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.ft_container, "field 'flContainer'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_dismiss, "method 'onClickDismiss'");
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDismiss();
      }
    });
  }

  @Override
  public void unbind() {
    BaseFolderSelectDialog target = this.target;
    // Clearing target first means a repeated unbind returns here and does not touch the fields
    // again.
    if (target == null) return;
    this.target = null;

    target.flContainer = null;

    dismissView.setOnClickListener(null);
    dismissView = null;
  }
}
