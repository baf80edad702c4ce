/*
 * Assigns twelve views of the time-taken options dialog to its fields: the list, the chip group,
 * six date-format chips, the 12-hour and 24-hour chips, the locale text and the dismiss button.
 * Listener wiring for this dialog does not happen in this class.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.bo.fotoo.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import p0.Utils;

public final class DecorTimeTakenOptionsDialog_ViewBinding implements Unbinder {
  /**
   * Every lookup is required, so the layout must contain all twelve ids.
   */
  public DecorTimeTakenOptionsDialog_ViewBinding(DecorTimeTakenOptionsDialog target, View source) {
    target.listView = Utils.findRequiredViewAsType(source, R.id.ft_rv_list, "field 'listView'", RecyclerView.class);
    target.chipGroup = Utils.findRequiredViewAsType(source, R.id.chip_group, "field 'chipGroup'", ChipGroup.class);
    // Date-format chips and hour-format chips share one chip group field in this layout.
    target.chipMonthDay = Utils.findRequiredViewAsType(source, R.id.chip_month_day, "field 'chipMonthDay'", Chip.class);
    target.chipWeekday = Utils.findRequiredViewAsType(source, R.id.chip_weekday, "field 'chipWeekday'", Chip.class);
    target.chipYear = Utils.findRequiredViewAsType(source, R.id.chip_year, "field 'chipYear'", Chip.class);
    target.chipAbbrevMonth = Utils.findRequiredViewAsType(source, R.id.chip_abbrev_month, "field 'chipAbbrevMonth'", Chip.class);
    target.chipAbbrevWeekday = Utils.findRequiredViewAsType(source, R.id.chip_abbrev_weekday, "field 'chipAbbrevWeekday'", Chip.class);
    target.chipNumeric = Utils.findRequiredViewAsType(source, R.id.chip_numeric, "field 'chipNumeric'", Chip.class);
    target.chip12h = Utils.findRequiredViewAsType(source, R.id.chip_12_hr, "field 'chip12h'", Chip.class);
    target.chip24h = Utils.findRequiredViewAsType(source, R.id.chip_24_hr, "field 'chip24h'", Chip.class);
    target.systemLocale = Utils.findRequiredViewAsType(source, R.id.tv_sys_locale, "field 'systemLocale'", TextView.class);
    // The dismiss button is only stored in a field; no click listener is attached here.
    target.tvBtnDismiss = Utils.findRequiredViewAsType(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
  }

  /**
   * Does nothing; the fields keep their views.
   */
  @Override
  public void unbind() {
  }
}
