/*
 * Binds the presenter's ripple field to the ripple view, failing if the layout lacks it; unbind
 * does nothing.
 */
package com.bo.fotoo.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class RipplePresenter_ViewBinding implements Unbinder {
  public RipplePresenter_ViewBinding(RipplePresenter target, View source) {
    target.ripple = Utils.findRequiredView(source, R.id.ripple, "field 'ripple'");
  }

  @Override public void unbind() {
  }
}
