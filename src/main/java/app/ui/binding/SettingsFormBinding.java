/*
 * Inflates or wraps the settings_form layout: a ScrollView holding a spinner, an edit text, five
 * switch items, three text items, a row container and a SwitchCompat. bind finds the twelve views
 * in a fixed order and throws a NullPointerException naming the first missing id. The constructor
 * then maps each view onto a field whose name differs from the id it came from, so that mapping is
 * the place to check when a view and a field seem mismatched.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTEditText;
import com.bo.fotoo.ui.widgets.FTTextItemView;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import androidx.viewbinding.ViewBindings;

public final class SettingsFormBinding {
  private final ScrollView rootView;

  /**
   * Holds the FTEditText found under R.id.edit_text.
   */
  public final FTEditText delayValueEdit;

  /**
   * Holds the item found under R.id.first_item.
   */
  public final FTTextItemView timeTakenItem;

  /**
   * Holds the item found under R.id.second_item.
   */
  public final FTTextItemView locationItem;

  /**
   * Holds the item found under R.id.third_item.
   */
  public final FTTextItemView animationItem;

  /**
   * Holds the switch item found under R.id.first_switch.
   */
  public final FTTextSwitchItemView photoDetailsSwitch;

  /**
   * Holds the switch item found under R.id.second_switch.
   */
  public final FTTextSwitchItemView fileNameSwitch;

  /**
   * Holds the switch item found under R.id.switch_item.
   */
  public final FTTextSwitchItemView albumNameSwitch;

  /**
   * Holds the switch item found under R.id.fourth_switch.
   */
  public final FTTextSwitchItemView backgroundSwitch;

  /**
   * Holds the switch item found under R.id.fifth_switch.
   */
  public final FTTextSwitchItemView legendIconsSwitch;

  /**
   * Holds the LinearLayout found under R.id.form_container.
   */
  public final LinearLayout autoHideRow;

  /**
   * Holds the SwitchCompat found under R.id.form_toggle.
   */
  public final SwitchCompat autoHideSwitch;

  /**
   * Holds the spinner found under R.id.spinner, the first view bind looks up.
   */
  public final AppCompatSpinner delayUnitSpinner;

  /**
   * Parameters follow bind's lookup order, not the field order, and the body assigns them by name.
   * Reordering the parameters therefore requires the constructor call in bind to be changed to
   * match, because several neighbours share a type and a swap would still compile.
   */
  private SettingsFormBinding(ScrollView rootView, AppCompatSpinner spinner, FTEditText editText,
      FTTextSwitchItemView firstSwitch, FTTextItemView firstItem,
      FTTextSwitchItemView secondSwitch, FTTextSwitchItemView thirdSwitch,
      FTTextSwitchItemView fourthSwitch, FTTextSwitchItemView fifthSwitch,
      FTTextItemView secondItem, FTTextItemView thirdItem, LinearLayout container,
      SwitchCompat toggle) {
    this.rootView = rootView;
    this.delayValueEdit = editText;
    this.timeTakenItem = firstItem;
    this.locationItem = secondItem;
    this.animationItem = thirdItem;
    this.photoDetailsSwitch = firstSwitch;
    this.fileNameSwitch = secondSwitch;
    this.albumNameSwitch = thirdSwitch;
    this.backgroundSwitch = fourthSwitch;
    this.legendIconsSwitch = fifthSwitch;
    this.autoHideRow = container;
    this.autoHideSwitch = toggle;
    this.delayUnitSpinner = spinner;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static SettingsFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SettingsFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.settings_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsFormBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.edit_text;
      FTEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.first_switch;
      FTTextSwitchItemView firstSwitch = ViewBindings.findChildViewById(rootView, id);
      if (firstSwitch == null) {
        break missingId;
      }

      id = R.id.first_item;
      FTTextItemView firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = R.id.second_switch;
      FTTextSwitchItemView secondSwitch = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitch == null) {
        break missingId;
      }

      // thirdSwitch is found under R.id.switch_item, not a third_switch id, so the layout must
      // give that view this id; the same id name is used by SwitchSettingsBinding and
      // RecyclerSettingsBinding.
      id = R.id.switch_item;
      FTTextSwitchItemView thirdSwitch = ViewBindings.findChildViewById(rootView, id);
      if (thirdSwitch == null) {
        break missingId;
      }

      id = R.id.fourth_switch;
      FTTextSwitchItemView fourthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fourthSwitch == null) {
        break missingId;
      }

      id = R.id.fifth_switch;
      FTTextSwitchItemView fifthSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fifthSwitch == null) {
        break missingId;
      }

      id = R.id.second_item;
      FTTextItemView secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = R.id.third_item;
      FTTextItemView thirdItem = ViewBindings.findChildViewById(rootView, id);
      if (thirdItem == null) {
        break missingId;
      }

      id = R.id.form_container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.form_toggle;
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // Here the root must be a ScrollView, not the LinearLayout most of the other bindings cast
      // to; any other type throws a ClassCastException.
      return new SettingsFormBinding((ScrollView) rootView, spinner, editText, firstSwitch,
          firstItem, secondSwitch, thirdSwitch, fourthSwitch, fifthSwitch, secondItem, thirdItem,
          container, toggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
