/*
 * Binds the time options dialog's preview, enable switch, locale text, chip group and the 12-hour,
 * 24-hour and seconds chips to its fields. Only the dismiss button gets a listener here, a
 * debouncing click that calls onClickDismiss; unbind is empty.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import p0.DebouncingOnClickListener;
import p0.Utils;

public final class DecorTimeOptionsDialog_ViewBinding implements Unbinder {
  private View dismissView;

  public DecorTimeOptionsDialog_ViewBinding(DecorTimeOptionsDialog target, View source) {
    View view;
    target.preview = Utils.findRequiredViewAsType(source, R.id.tv_preview, "field 'preview'", TextView.class);
    target.itemEnable = Utils.findRequiredViewAsType(source, R.id.item_enable, "field 'itemEnable'", FTTextSwitchItemView.class);
    target.systemLocale = Utils.findRequiredViewAsType(source, R.id.tv_sys_locale, "field 'systemLocale'", TextView.class);
    target.chipGroup = Utils.findRequiredViewAsType(source, R.id.chip_group, "field 'chipGroup'", ChipGroup.class);
    // Unlike the date dialog's binding, no chip gets a checked-change listener in this class.
    target.chip12h = Utils.findRequiredViewAsType(source, R.id.chip_12_hr, "field 'chip12h'", Chip.class);
    target.chip24h = Utils.findRequiredViewAsType(source, R.id.chip_24_hr, "field 'chip24h'", Chip.class);
    target.chipSecond = Utils.findRequiredViewAsType(source, R.id.chip_second, "field 'chipSecond'", Chip.class);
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

  @Override
  public void unbind() {
  }
}
