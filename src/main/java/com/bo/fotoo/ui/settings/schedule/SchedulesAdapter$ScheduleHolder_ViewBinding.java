/*
 * Binds the ten views of one schedule list row into the fields of a
 * SchedulesAdapter.ScheduleHolder and releases them again. The constructor fills each field by id:
 * the start and stop layouts as RelativeLayout, the texts as TextView and the switch as
 * SwitchCompat. connector comes from Utils.findRequiredView, which fails on a missing id. unbind
 * nulls every field, so the holder no longer references the row's views.
 */
package com.bo.fotoo.ui.settings.schedule;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class SchedulesAdapter$ScheduleHolder_ViewBinding implements Unbinder {
  private SchedulesAdapter.ScheduleHolder target;
  public SchedulesAdapter$ScheduleHolder_ViewBinding(SchedulesAdapter.ScheduleHolder target,
      View source) {
    // The target is kept so that unbind can later reach the holder's fields.
    this.target = target;

    target.layoutStart = Utils.b(source, R.id.layout_start, "field 'layoutStart'", 
        android.widget.RelativeLayout.class);
    target.layoutStop = Utils.b(source, R.id.layout_stop, "field 'layoutStop'", 
        android.widget.RelativeLayout.class);
    target.connector = Utils.findRequiredView(source, R.id.connector, "field 'connector'");
    target.tvStartTime = Utils.b(source, R.id.tv_start_time, "field 'tvStartTime'", 
        android.widget.TextView.class);
    target.tvStartTimeSuffix = Utils.b(source, R.id.tv_start_time_suffix, "field 'tvStartTimeSuffix'", 
        android.widget.TextView.class);
    target.tvStartRepeat = Utils.b(source, R.id.tv_start_repeat, "field 'tvStartRepeat'", 
        android.widget.TextView.class);
    target.tvStopTime = Utils.b(source, R.id.tv_stop_time, "field 'tvStopTime'", 
        android.widget.TextView.class);
    target.tvStopTimeSuffix = Utils.b(source, R.id.tv_stop_time_suffix, "field 'tvStopTimeSuffix'", 
        android.widget.TextView.class);
    target.tvStopRepeat = Utils.b(source, R.id.tv_stop_repeat, "field 'tvStopRepeat'", 
        android.widget.TextView.class);
    target.swEnable = Utils.b(source, R.id.sw_enable, "field 'swEnable'", 
        android.support.v7.widget.SwitchCompat.class);
  }

  @Override
  public void unbind() {
    SchedulesAdapter.ScheduleHolder target = this.target;
    // A second unbind is treated as misuse and throws IllegalStateException instead of returning
    // quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutStart = null;
    target.layoutStop = null;
    target.connector = null;
    target.tvStartTime = null;
    target.tvStartTimeSuffix = null;
    target.tvStartRepeat = null;
    target.tvStopTime = null;
    target.tvStopTimeSuffix = null;
    target.tvStopRepeat = null;
    target.swEnable = null;
  }

}
