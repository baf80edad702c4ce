/*
 * Inflates or wraps the recycler_settings layout: a LinearLayout with two switch items, a
 * container, a RecyclerView and a text view found under empty_text. The inflate overloads end in
 * bind, which finds the five views in order and throws a NullPointerException naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class RecyclerSettingsBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final RecyclerView list;

  public final FTTextView emptyText;

  public final FTTextSwitchItemView switchItem;

  public final FTTextSwitchItemView secondSwitchItem;

  /**
   * Constructor parameters follow bind's lookup order, with the switch items first, which differs
   * from the order the fields are declared. Assignments are made by name, so the difference in
   * order has no effect.
   */
  private RecyclerSettingsBinding(LinearLayout rootView, FTTextSwitchItemView switchItem,
      FTTextSwitchItemView secondSwitchItem, LinearLayout container, RecyclerView list,
      FTTextView emptyText) {
    this.rootView = rootView;
    this.switchItem = switchItem;
    this.secondSwitchItem = secondSwitchItem;
    this.container = container;
    this.list = list;
    this.emptyText = emptyText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecyclerSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters. addView follows only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.recycler_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerSettingsBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // R.id.switch_item and R.id.container are also looked up by SwitchSettingsBinding. Each
      // lookup searches only under its own rootView, so the same id can name views in both
      // layouts.
      id = R.id.switch_item;
      FTTextSwitchItemView switchItem = ViewBindings.findChildViewById(rootView, id);
      if (switchItem == null) {
        break missingId;
      }

      id = R.id.second_switch_item;
      FTTextSwitchItemView secondSwitchItem = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitchItem == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.empty_text;
      FTTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Throws a ClassCastException when the root is not a LinearLayout.
      return new RecyclerSettingsBinding((LinearLayout) rootView, switchItem, secondSwitchItem,
          container, list, emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
