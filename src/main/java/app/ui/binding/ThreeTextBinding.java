/*
 * Inflates or wraps the three_text layout, a LinearLayout holding three text views, and exposes
 * them as firstLabel, secondLabel and thirdLabel. The inflate overloads end in bind, which finds
 * the labels in order and throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class ThreeTextBinding {
  private final LinearLayout rootView;

  /**
   * Found under R.id.text, not under an id named after the field.
   */
  public final FTTextView firstLabel;

  public final FTTextView secondLabel;

  public final FTTextView thirdLabel;

  private ThreeTextBinding(LinearLayout rootView, FTTextView firstLabel, FTTextView secondLabel,
      FTTextView thirdLabel) {
    this.rootView = rootView;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.thirdLabel = thirdLabel;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ThreeTextBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ThreeTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.three_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ThreeTextBinding bind(View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // firstLabel is found under R.id.text, the same id CheckboxItemBinding uses for its text
      // view, so a missing first label is reported by that name.
      id = R.id.text;
      FTTextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.second_label;
      FTTextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.third_label;
      FTTextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException here.
      return new ThreeTextBinding((LinearLayout) rootView, firstLabel, secondLabel, thirdLabel);
    }
    // getResourceName gives the full name in package:id/entry form, so a missing second label is
    // reported with a name ending in id/second_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
