/*
 * Wraps an already-inflated LinearLayout holding three wheel pickers, found by hour_picker,
 * minute_picker and second_picker. DetailRowBinding and SwitchSettingsBinding call bind on their
 * nested picker views, so a NullPointerException thrown here for a missing wheel reaches their
 * callers unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import com.bo.fotoo.ui.widgets.FTWheelPicker;
import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

public final class WheelPickerBinding {
  private final LinearLayout rootView;

  public final FTWheelPicker wpHour;

  public final FTWheelPicker wpMinute;

  /**
   * Holds the picker found under R.id.second_picker, passed in as the constructor's secondPicker.
   */
  public final FTWheelPicker wpAmPm;

  private WheelPickerBinding(LinearLayout rootView, FTWheelPicker hourPicker,
      FTWheelPicker minutePicker, FTWheelPicker secondPicker) {
    this.rootView = rootView;
    this.wpHour = hourPicker;
    this.wpMinute = minutePicker;
    this.wpAmPm = secondPicker;
  }

  public static WheelPickerBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.hour_picker;
      FTWheelPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.minute_picker;
      FTWheelPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.second_picker;
      FTWheelPicker secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }

      // The root cast means each picker group view must itself be a LinearLayout.
      return new WheelPickerBinding((LinearLayout) rootView, hourPicker, minutePicker, secondPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
