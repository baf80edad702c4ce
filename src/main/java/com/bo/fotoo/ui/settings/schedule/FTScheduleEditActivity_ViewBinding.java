/*
 * Fills the schedule edit activity's three view fields by id. Each field is built with Utils.a
 * from a start view and a stop view, listed in that order. The binding keeps no reference to the
 * target, and unbind clears nothing.
 */
package com.bo.fotoo.ui.settings.schedule;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class FTScheduleEditActivity_ViewBinding implements Unbinder {
  public FTScheduleEditActivity_ViewBinding(FTScheduleEditActivity target, View source) {
    target.toggle = Utils.a(new View[]{Utils.findRequiredView(source, R.id.layout_start_btn, "field 'toggle'"), Utils.findRequiredView(source, R.id.layout_stop_btn, "field 'toggle'")});
    // The checkbox pair comes from Utils.b with the CheckBox class, again listed start first and
    // stop second.
    target.cbToggle = Utils.a(new CheckBox[]{Utils.b(source, R.id.cb_start, "field 'cbToggle'", android.widget.CheckBox.class), Utils.b(source, R.id.cb_stop, "field 'cbToggle'", android.widget.CheckBox.class)});
    target.layout = Utils.a(new View[]{Utils.findRequiredView(source, R.id.layout_start, "field 'layout'"), Utils.findRequiredView(source, R.id.layout_stop, "field 'layout'")});
  }

  @Override
  public void unbind() {
  }

}
