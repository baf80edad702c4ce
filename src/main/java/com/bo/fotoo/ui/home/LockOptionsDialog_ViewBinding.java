/*
 * Generated binder for LockOptionsDialog: stores the root layout and routes each of the four
 * buttons to its matching click method.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class LockOptionsDialog_ViewBinding implements Unbinder {
  public LockOptionsDialog_ViewBinding(final LockOptionsDialog target, View source) {
    // Each lookup fails if the layout lacks the view or the view is of another type.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_pin, "method 'onClickPin'");
    // DebouncingOnClickListener drops a further click that arrives before the current one is
    // handled, so a double tap cannot report a choice twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPin();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_password, "method 'onClickPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_none, "method 'onClickNone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNone();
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
   * Unbinding does nothing here; the field and click listeners stay in place.
   */
  @Override public void unbind() {
  }
}
