/*
 * Binds the date options dialog's preview, enable switch, locale text, chip group, six format
 * chips and dismiss button to the dialog's fields. Each chip's checked-change listener calls the
 * dialog's onCheckedChanged with no arguments, so that handler has to read the chip states itself
 * to learn what changed. The dismiss button only gets a debouncing click listener. unbind is
 * empty, so fields and listeners stay in place.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import p0.DebouncingOnClickListener;
import p0.Utils;

public final class DecorDateOptionsDialog_ViewBinding implements Unbinder {
  /**
   * References to the views that got listeners; nothing in this class reads them again.
   */
  private View chipMonthDayView;
  private View chipWeekdayView;
  private View chipYearView;
  private View chipAbbrevMonthView;
  private View chipAbbrevWeekdayView;
  private View chipNumericView;
  private View dismissView;

  public DecorDateOptionsDialog_ViewBinding(DecorDateOptionsDialog target, View source) {
    View view;
    // The preview, switch, locale text and chip group are only assigned to fields, with no
    // listeners attached here.
    target.preview = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'preview'", TextView.class);
    target.itemEnable = Utils.findRequiredViewAsType(source, R.id.item_enable, "field 'itemEnable'", FTTextSwitchItemView.class);
    target.systemLocale = Utils.findRequiredViewAsType(source, R.id.tv_sys_locale, "field 'systemLocale'", TextView.class);
    target.chipGroup = Utils.findRequiredViewAsType(source, R.id.chip_group, "field 'chipGroup'", ChipGroup.class);
    // Every chip below is wired the same way: find, cast into its field, remember the view, attach
    // a listener to the shared handler.
    view = Utils.findRequiredView(source, R.id.chip_month_day, "field 'chipMonthDay' and method 'onCheckedChanged'");
    target.chipMonthDay = Utils.castView(view, R.id.chip_month_day, "field 'chipMonthDay'", Chip.class);
    chipMonthDayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The changed button and its new state are dropped; only the fact that something changed
        // is passed on.
        target.onCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.chip_weekday, "field 'chipWeekday' and method 'onCheckedChanged'");
    target.chipWeekday = Utils.castView(view, R.id.chip_weekday, "field 'chipWeekday'", Chip.class);
    chipWeekdayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.chip_year, "field 'chipYear' and method 'onCheckedChanged'");
    target.chipYear = Utils.castView(view, R.id.chip_year, "field 'chipYear'", Chip.class);
    chipYearView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.chip_abbrev_month, "field 'chipAbbrevMonth' and method 'onCheckedChanged'");
    target.chipAbbrevMonth = Utils.castView(view, R.id.chip_abbrev_month, "field 'chipAbbrevMonth'", Chip.class);
    chipAbbrevMonthView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.chip_abbrev_weekday, "field 'chipAbbrevWeekday' and method 'onCheckedChanged'");
    target.chipAbbrevWeekday = Utils.castView(view, R.id.chip_abbrev_weekday, "field 'chipAbbrevWeekday'", Chip.class);
    chipAbbrevWeekdayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged();
      }
    });
    view = Utils.findRequiredView(source, R.id.chip_numeric, "field 'chipNumeric' and method 'onCheckedChanged'");
    target.chipNumeric = Utils.castView(view, R.id.chip_numeric, "field 'chipNumeric'", Chip.class);
    chipNumericView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onCheckedChanged();
      }
    });
    // The dismiss button gets a click listener but no target field.
    view = Utils.findRequiredView(source, R.id.ft_tv_btn_dismiss, "method 'onClickDismiss'");
    dismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDismiss();
      }
    });
  }

  /**
   * Does nothing: the chip listeners and the dismiss listener stay attached.
   */
  @Override
  public void unbind() {
  }
}
