/*
 * Binds the presenter's mLockView field to the lock_view LockView, failing if that view is missing
 * or of another type; unbind leaves it set.
 */
package com.bo.fotoo.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.lock.LockView;

public class LockAlertPresenter_ViewBinding implements Unbinder {
  public LockAlertPresenter_ViewBinding(LockAlertPresenter target, View source) {
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", LockView.class);
  }

  @Override public void unbind() {
  }
}
