/*
 * Binds the activity's two wheel-layout views by id and clears them again on unbind.
 * Utils.findRequiredView fails when either id is missing from the source view.
 */
package com.bo.fotoo.ui.settings.interval;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTEditIntervalActivity_ViewBinding implements Unbinder {
  private FTEditIntervalActivity target;

  public FTEditIntervalActivity_ViewBinding(FTEditIntervalActivity target, View source) {
    this.target = target;
    target.layoutWheelsStart = Utils.findRequiredView(source, R.id.layout_wheels_start,
        "field 'layoutWheelsStart'");
    target.layoutWheelsStop = Utils.findRequiredView(source, R.id.layout_wheels_stop,
        "field 'layoutWheelsStop'");
  }

  @Override
  public void unbind() {
    FTEditIntervalActivity target = this.target;
    if (target == null) {
      return;
    }
    // Nulling the stored target first makes a second unbind call return early instead of touching
    // the activity again.
    this.target = null;
    target.layoutWheelsStart = null;
    target.layoutWheelsStop = null;
  }

}
