package com.bo.fotoo.ui.settings.interval;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTEditIntervalActivity_ViewBinding implements Unbinder {
  public FTEditIntervalActivity_ViewBinding(FTEditIntervalActivity target, View source) {
    // Both wheel layouts are required, so findRequiredView fails at bind time if either id is
    // missing from source.
    target.layoutWheelsStart = Utils.findRequiredView(source, R.id.layout_wheels_start,
        "field 'layoutWheelsStart'");
    target.layoutWheelsStop = Utils.findRequiredView(source, R.id.layout_wheels_stop,
        "field 'layoutWheelsStop'");
  }

}
