package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.bo.fotoo.ui.widgets.FTWheelPicker;
import app.crash.IdRes;
import androidx.viewbinding.ViewBindings;

/**
 * Three wheel pickers under one LinearLayout; bound as a nested group by SwitchSettingsBinding and
 * DetailRowBinding.
 */
public final class WheelPickerBinding {
  private final LinearLayout rootView;

  public final FTWheelPicker hourPicker;

  public final FTWheelPicker minutePicker;

  public final FTWheelPicker secondPicker;

  private WheelPickerBinding(LinearLayout rootView, FTWheelPicker hourPicker,
      FTWheelPicker minutePicker, FTWheelPicker secondPicker) {
    this.rootView = rootView;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.secondPicker = secondPicker;
  }

  /**
   * Ids are resolved only below rootView, so several groups with the same inner ids each bind
   * their own pickers. A missing picker throws here, naming hour_picker, minute_picker or
   * second_picker.
   */
  public static WheelPickerBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = IdRes.hour_picker;
      FTWheelPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = IdRes.minute_picker;
      FTWheelPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = IdRes.second_picker;
      FTWheelPicker secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }

      return new WheelPickerBinding((LinearLayout) rootView, hourPicker, minutePicker, secondPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
