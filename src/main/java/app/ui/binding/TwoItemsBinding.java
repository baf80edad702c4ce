/*
 * Binds the two_items layout, a LinearLayout holding two included wheel-picker views. bind finds
 * left_item and right_item by id and wraps each with WheelPickerBinding.bind, storing the results
 * as layoutWheelsStart and layoutWheelsStop. The holder therefore exposes nested bindings rather
 * than raw views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

public final class TwoItemsBinding {
  private final LinearLayout rootView;

  public final WheelPickerBinding layoutWheelsStart;

  public final WheelPickerBinding layoutWheelsStop;

  private TwoItemsBinding(LinearLayout rootView, WheelPickerBinding leftItem,
      WheelPickerBinding rightItem) {
    this.rootView = rootView;
    this.layoutWheelsStart = leftItem;
    this.layoutWheelsStop = rightItem;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent and no attaching, so the root's layout parameters are not resolved against a
   * parent.
   */
  public static TwoItemsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TwoItemsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root, not the parent, is passed to bind.
    View root = inflater.inflate(R.layout.two_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TwoItemsBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.left_item;
      View leftItem = ViewBindings.findChildViewById(rootView, id);
      if (leftItem == null) {
        break missingId;
      }
      // The nested bind of the left view runs before right_item is looked up, so it has already
      // run even if right_item then turns out to be missing.
      WheelPickerBinding binding_leftItem = WheelPickerBinding.bind(leftItem);

      id = R.id.right_item;
      View rightItem = ViewBindings.findChildViewById(rootView, id);
      if (rightItem == null) {
        break missingId;
      }
      WheelPickerBinding binding_rightItem = WheelPickerBinding.bind(rightItem);

      // The root is cast to LinearLayout only after both children resolved; any other root type
      // throws ClassCastException here.
      return new TwoItemsBinding((LinearLayout) rootView, binding_leftItem, binding_rightItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
