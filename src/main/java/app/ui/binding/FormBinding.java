package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import com.bo.fotoo.ui.widgets.FTEditText;
import com.bo.fotoo.ui.widgets.FTTextView;
import z0.a_2;

/**
 * Holds the children of the form layout. rootView and rightBtnLayout are the same LinearLayout.
 */
public final class FormBinding {
  private final LinearLayout rootView;

  public final View delimitLine;

  public final FTEditText itemInputView;

  public final FTTextView itemTitleText;

  public final LinearLayout leftBtnLayout;

  public final LinearLayout rightBtnLayout;

  public final FTTextView topLeftTextViw;

  public final FTTextView topRightTextViw;

  private FormBinding(LinearLayout rootView, View delimitLine,
      FTEditText itemInputView, FTTextView itemTitleText,
      LinearLayout leftBtnLayout, LinearLayout rightBtnLayout,
      FTTextView topLeftTextViw, FTTextView topRightTextViw) {
    this.rootView = rootView;
    this.delimitLine = delimitLine;
    this.itemInputView = itemInputView;
    this.itemTitleText = itemTitleText;
    this.leftBtnLayout = leftBtnLayout;
    this.rightBtnLayout = rightBtnLayout;
    this.topLeftTextViw = topLeftTextViw;
    this.topRightTextViw = topRightTextViw;
  }

  /**
   * Inflates with no parent, so the root is neither attached nor given layout params from a
   * parent.
   */
  public static FormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and adds the root by hand. attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(ResourceIdsMain.form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FormBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // The form_-prefixed ids keep these lookups distinct from the delimit_line and
      // item_title_text ids of ItemImageBinding.
      id = IdRes.form_delimit_line;
      View delimitLine = a_2.a(rootView, id);
      if (delimitLine == null) {
        break missingId;
      }

      id = IdRes.item_input_view;
      FTEditText itemInputView = (FTEditText) a_2.a(rootView, id);
      if (itemInputView == null) {
        break missingId;
      }

      id = IdRes.form_item_title_text;
      FTTextView itemTitleText = (FTTextView) a_2.a(rootView, id);
      if (itemTitleText == null) {
        break missingId;
      }

      id = IdRes.left_btn_layout;
      LinearLayout leftBtnLayout = (LinearLayout) a_2.a(rootView, id);
      if (leftBtnLayout == null) {
        break missingId;
      }

      // The root itself fills this field, so there is no lookup and it cannot trigger the
      // missing-id report. The cast throws ClassCastException if rootView is not a LinearLayout.
      final LinearLayout rightBtnLayout = (LinearLayout) rootView;

      id = IdRes.top_left_text;
      FTTextView topLeftTextViw = (FTTextView) a_2.a(rootView, id);
      if (topLeftTextViw == null) {
        break missingId;
      }

      id = IdRes.top_right_text;
      FTTextView topRightTextViw = (FTTextView) a_2.a(rootView, id);
      if (topRightTextViw == null) {
        break missingId;
      }

      // topLeftTextViw and topRightTextViw are both FTTextView, as is itemTitleText. Their
      // argument order must match the fields, since a swap compiles.
      return new FormBinding((LinearLayout) rootView, delimitLine, itemInputView, itemTitleText,
          leftBtnLayout, rightBtnLayout, topLeftTextViw, topRightTextViw);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
