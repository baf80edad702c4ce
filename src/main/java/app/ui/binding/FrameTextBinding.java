package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import com.bo.fotoo.ui.widgets.FTTextView;
import z0.a_2;

/**
 * Holds the children of the frame_text layout. rootView and contentFrameLayout are the same
 * FrameLayout.
 */
public final class FrameTextBinding {
  private final FrameLayout rootView;

  public final FrameLayout contentFrameLayout;

  public final LinearLayout contentLayout;

  public final FTTextView detailText;

  public final FTTextView footerText;

  public final FTTextView subText;

  public final FTTextView titleText;

  private FrameTextBinding(FrameLayout rootView, LinearLayout contentLayout,
      FrameLayout contentFrameLayout, FTTextView detailText,
      FTTextView footerText, FTTextView subText, FTTextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.contentFrameLayout = contentFrameLayout;
    this.detailText = detailText;
    this.footerText = footerText;
    this.subText = subText;
    this.titleText = titleText;
  }

  public static FrameTextBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then adds the root by hand. With attachToParent true and a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(ResourceIdsMain.frame_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FrameTextBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = IdRes.content_layout;
      LinearLayout contentLayout = (LinearLayout) a_2.a(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root itself fills this field, so there is no lookup and it can never trigger the
      // missing-id report. The cast throws ClassCastException here if rootView is not a
      // FrameLayout.
      final FrameLayout contentFrameLayout = (FrameLayout) rootView;

      id = IdRes.detail_text;
      FTTextView detailText = (FTTextView) a_2.a(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = IdRes.footer_text;
      FTTextView footerText = (FTTextView) a_2.a(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = IdRes.sub_text;
      FTTextView subText = (FTTextView) a_2.a(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = IdRes.title_text;
      FTTextView titleText = (FTTextView) a_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The four FTTextView arguments must stay in field order, because a swap still compiles.
      return new FrameTextBinding((FrameLayout) rootView, contentLayout, contentFrameLayout,
          detailText, footerText, subText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
