/*
 * Looks up the customize dialog's views by id, stores them in the dialog's fields and routes
 * clicks on the time, date, weather, animation and dismiss views to the dialog's handler methods.
 * The constructor does all the work in one pass, keeping each clickable view in a private field.
 * unbind is empty, so fields and listeners stay in place after it runs.
 */
package com.bo.fotoo.ui.settings.decorations;

import android.view.View;

import butterknife.Unbinder;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;

import p0.DebouncingOnClickListener;
import p0.Utils;

public class CustomizeDialogFragment$CustomizeDialog_ViewBinding implements Unbinder {
  /**
   * References to the views that got click listeners; nothing in this class reads them again.
   */
  private View itemTimeView;
  private View itemDateView;
  private View itemWeatherView;
  private View itemAnimationView;
  private View dismissView;

  public CustomizeDialogFragment$CustomizeDialog_ViewBinding(
      CustomizeDialogFragment.CustomizeDialog target, View source) {
    View view;
    // The description string names the field and the handler this view serves.
    view = Utils.findRequiredView(source, R.id.item_time, "field 'mItemTime' and method 'onClickTimeItem'");
    target.mItemTime = Utils.castView(view, R.id.item_time, "field 'mItemTime'", FTTextItemView.class);
    itemTimeView = view;
    // The debouncing listener forwards to onClickTimeItem and ignores the clicked view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimeItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_date, "field 'mItemDate' and method 'onClickDateItem'");
    target.mItemDate = Utils.castView(view, R.id.item_date, "field 'mItemDate'", FTTextItemView.class);
    itemDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDateItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_weather, "field 'mItemWeather' and method 'onClickWeatherItem'");
    target.mItemWeather = Utils.castView(view, R.id.item_weather, "field 'mItemWeather'", FTTextItemView.class);
    itemWeatherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWeatherItem();
      }
    });
    // The background item is only assigned to a field here; its switch listener is attached in
    // CustomizeDialog.onCreate instead.
    target.mItemBackground = Utils.findRequiredViewAsType(source, R.id.item_background, "field 'mItemBackground'", FTTextSwitchItemView.class);
    view = Utils.findRequiredView(source, R.id.item_animation, "field 'mItemAnimation' and method 'onClickAnimationSettings'");
    target.mItemAnimation = Utils.castView(view, R.id.item_animation, "field 'mItemAnimation'", FTTextItemView.class);
    itemAnimationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAnimationSettings();
      }
    });
    // The dismiss button gets a click listener but no target field, since the dialog only needs
    // its click.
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
   * Does nothing: target fields keep their views and listeners stay attached.
   */
  @Override
  public void unbind() {
  }
}
