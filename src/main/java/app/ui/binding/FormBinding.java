/*
 * Binds the form layout: bind looks up six required children by id and stores them in public final
 * fields, together with the LinearLayout root. The constructor parameters are named after the ids
 * but the fields are not, so the constructor's assignment order decides the mapping.
 * item_input_view feeds editText, form_item_title_text feeds cacheDirText, left_btn_layout feeds
 * cacheDirRow, top_left_text feeds resetButton and top_right_text feeds titleView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTEditText;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class FormBinding {
  private final LinearLayout rootView;

  public final View delimitLine;

  public final FTEditText editText;

  public final FTTextView cacheDirText;

  public final LinearLayout cacheDirRow;

  /**
   * Not looked up by id: bind passes the root LinearLayout itself, so this field and rootView are
   * the same view.
   */
  public final LinearLayout container;

  public final FTTextView resetButton;

  public final FTTextView titleView;

  private FormBinding(LinearLayout rootView, View delimitLine,
      FTEditText itemInputView, FTTextView itemTitleText,
      LinearLayout leftBtnLayout, LinearLayout rightBtnLayout,
      FTTextView topLeftTextViw, FTTextView topRightTextViw) {
    this.rootView = rootView;
    this.delimitLine = delimitLine;
    this.editText = itemInputView;
    this.cacheDirText = itemTitleText;
    this.cacheDirRow = leftBtnLayout;
    this.container = rightBtnLayout;
    this.resetButton = topLeftTextViw;
    this.titleView = topRightTextViw;
  }

  public static FormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout root; attaching happens
    // afterwards only on request, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FormBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.form_delimit_line;
      View delimitLine = ViewBindings.findChildViewById(rootView, id);
      if (delimitLine == null) {
        break missingId;
      }

      id = R.id.item_input_view;
      FTEditText itemInputView = (FTEditText) ViewBindings.findChildViewById(rootView, id);
      if (itemInputView == null) {
        break missingId;
      }

      id = R.id.form_item_title_text;
      FTTextView itemTitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (itemTitleText == null) {
        break missingId;
      }

      id = R.id.left_btn_layout;
      LinearLayout leftBtnLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftBtnLayout == null) {
        break missingId;
      }

      // The root is reused as container. This cast runs before the remaining lookups, so a root
      // that is not a LinearLayout throws ClassCastException even when every child exists.
      final LinearLayout rightBtnLayout = (LinearLayout) rootView;

      id = R.id.top_left_text;
      FTTextView topLeftTextViw = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (topLeftTextViw == null) {
        break missingId;
      }

      id = R.id.top_right_text;
      FTTextView topRightTextViw = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (topRightTextViw == null) {
        break missingId;
      }

      return new FormBinding((LinearLayout) rootView, delimitLine, itemInputView, itemTitleText,
          leftBtnLayout, rightBtnLayout, topLeftTextViw, topRightTextViw);
    }
    // id still holds the first id whose lookup failed; getResourceName turns it into its full
    // package, type and entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
