/*
 * Wraps an already-inflated detail row: a LinearLayout with two dividers, two sections, a nested
 * picker group, a switch and a text view. bind looks the views up in order, binds the picker group
 * through WheelPickerBinding as soon as it is found, and throws a NullPointerException naming the
 * first missing id. There is no inflate method, so callers pass in a view they have inflated or
 * found themselves.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class DetailRowBinding {
  private final LinearLayout rootView;

  public final View topDivider;

  public final View bottomDivider;

  public final LinearLayout firstSection;

  public final LinearLayout secondSection;

  /**
   * Bound from the view with id pickers, so all three wheels must sit under that view.
   */
  public final WheelPickerBinding pickers;

  /**
   * Holds the SwitchCompat found under R.id.toggle.
   */
  public final SwitchCompat swChargingOnly;

  /**
   * Holds the text view found under R.id.label.
   */
  public final FTTextView tvRepeatValue;

  private DetailRowBinding(LinearLayout rootView, View topDivider, View bottomDivider,
      LinearLayout firstSection, LinearLayout secondSection, WheelPickerBinding pickers,
      SwitchCompat toggle, FTTextView label) {
    this.rootView = rootView;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.firstSection = firstSection;
    this.secondSection = secondSection;
    this.pickers = pickers;
    this.swChargingOnly = toggle;
    this.tvRepeatValue = label;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DetailRowBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.first_section;
      LinearLayout firstSection = ViewBindings.findChildViewById(rootView, id);
      if (firstSection == null) {
        break missingId;
      }

      id = R.id.second_section;
      LinearLayout secondSection = ViewBindings.findChildViewById(rootView, id);
      if (secondSection == null) {
        break missingId;
      }

      id = R.id.pickers;
      View pickers = ViewBindings.findChildViewById(rootView, id);
      if (pickers == null) {
        break missingId;
      }
      // The nested bind runs before toggle and label are checked. A pickers view that lacks one of
      // its wheels therefore fails with WheelPickerBinding's message for hour_picker,
      // minute_picker or second_picker, even when toggle or label is also missing.
      WheelPickerBinding binding_pickers = WheelPickerBinding.bind(pickers);

      id = R.id.toggle;
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.label;
      FTTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Throws a ClassCastException if the root is not a LinearLayout, even after all seven
      // lookups have succeeded.
      return new DetailRowBinding((LinearLayout) rootView, topDivider, bottomDivider, firstSection,
          secondSection, binding_pickers, toggle, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
