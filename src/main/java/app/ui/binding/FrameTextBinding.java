/*
 * Holds typed references to the views of the frame_text layout, whose root is a FrameLayout.
 * inflate creates the tree and passes it to bind. bind resolves content_layout and four text views
 * by id, reuses the root itself as contentFrame, and throws if any id is absent. The constructor
 * maps detail_text to tvPhotoTimeTaken, footer_text to tvPhotoLocation, sub_text to tvPhotoParent
 * and title_text to tvPhotoName.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class FrameTextBinding {
  /**
   * Same object as contentFrame, because bind passes the root for both.
   */
  private final FrameLayout rootView;

  public final FrameLayout contentFrame;

  /**
   * Bound from the content_layout id, a child of the root.
   */
  public final LinearLayout contentContainerDetails;

  public final FTTextView tvPhotoTimeTaken;

  public final FTTextView tvPhotoLocation;

  public final FTTextView tvPhotoParent;

  public final FTTextView tvPhotoName;

  private FrameTextBinding(FrameLayout rootView, LinearLayout contentLayout,
      FrameLayout contentFrameLayout, FTTextView detailText,
      FTTextView footerText, FTTextView subText, FTTextView titleText) {
    this.rootView = rootView;
    this.contentContainerDetails = contentLayout;
    this.contentFrame = contentFrameLayout;
    this.tvPhotoTimeTaken = detailText;
    this.tvPhotoLocation = footerText;
    this.tvPhotoParent = subText;
    this.tvPhotoName = titleText;
  }

  /**
   * Callers without a parent pass null and false; passing true with a null parent fails at
   * addView.
   */
  public static FrameTextBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frame_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FrameTextBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The cast happens before the later lookups, so a root that is not a FrameLayout throws
      // ClassCastException even when all children are present.
      final FrameLayout contentFrameLayout = (FrameLayout) rootView;

      id = R.id.detail_text;
      FTTextView detailText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.footer_text;
      FTTextView footerText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.sub_text;
      FTTextView subText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.title_text;
      FTTextView titleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new FrameTextBinding((FrameLayout) rootView, contentLayout, contentFrameLayout,
          detailText, footerText, subText, titleText);
    }
    // The failed id is turned into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
