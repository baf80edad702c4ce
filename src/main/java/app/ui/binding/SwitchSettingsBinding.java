/*
 * Inflates or wraps the switch_settings layout: a LinearLayout with a switch item, a container and
 * two picker groups, each bound through WheelPickerBinding. bind finds the views in order and
 * throws a NullPointerException naming the first missing id. That id can belong to this layout or
 * to one of the picker groups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import androidx.viewbinding.ViewBindings;

public final class SwitchSettingsBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  /**
   * Bound from the view with id first_pickers.
   */
  public final WheelPickerBinding firstPicker;

  /**
   * Bound from the view with id second_pickers.
   */
  public final WheelPickerBinding secondPicker;

  public final FTTextSwitchItemView switchItem;

  private SwitchSettingsBinding(LinearLayout rootView, FTTextSwitchItemView switchItem,
      LinearLayout container, WheelPickerBinding firstPicker,
      WheelPickerBinding secondPicker) {
    this.rootView = rootView;
    this.switchItem = switchItem;
    this.container = container;
    this.firstPicker = firstPicker;
    this.secondPicker = secondPicker;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SwitchSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SwitchSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.switch_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SwitchSettingsBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.switch_item;
      FTTextSwitchItemView switchItem = ViewBindings.findChildViewById(rootView, id);
      if (switchItem == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.first_pickers;
      View firstPicker = ViewBindings.findChildViewById(rootView, id);
      if (firstPicker == null) {
        break missingId;
      }
      // Each picker group needs hour_picker, minute_picker and second_picker under it. Each nested
      // bind searches only its own group, so the same three ids can appear once in each group.
      WheelPickerBinding binding_firstPicker = WheelPickerBinding.bind(firstPicker);

      id = R.id.second_pickers;
      View secondPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondPicker == null) {
        break missingId;
      }
      // The second group is looked up only after the first has been fully bound, so a broken first
      // group is reported even when second_pickers is also missing.
      WheelPickerBinding binding_secondPicker = WheelPickerBinding.bind(secondPicker);

      // Throws a ClassCastException if the root is not a LinearLayout.
      return new SwitchSettingsBinding((LinearLayout) rootView, switchItem, container,
          binding_firstPicker, binding_secondPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
