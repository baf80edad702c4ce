/*
 * Binds the presenter's mContainer field to the layout_fit_system FrameLayout, failing if that
 * view is missing or of another type; unbind leaves the field set.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class GuideSelectSourcePresenter_ViewBinding implements Unbinder {
  public GuideSelectSourcePresenter_ViewBinding(GuideSelectSourcePresenter target, View source) {
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.layout_fit_system, "field 'mContainer'", FrameLayout.class);
  }

  @Override public void unbind() {
  }
}
