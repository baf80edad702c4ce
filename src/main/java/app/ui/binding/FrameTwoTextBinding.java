/*
 * Binds the frame_two_text layout: a FrameLayout and two FTTextViews under a LinearLayout root.
 * The inflate overloads create the layout and call bind on its root. bind looks up the three
 * children in the order frameLayout, titleText, secondText, returns a binding only when all are
 * found, and otherwise throws naming the first id that failed.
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

public final class FrameTwoTextBinding {
    private final LinearLayout rootLayout;
    public final FrameLayout frameLayout;
    public final FTTextView firstText;
    public final FTTextView secondText;
    private FrameTwoTextBinding(LinearLayout rootLayout, FrameLayout frameLayout,
            FTTextView firstText, FTTextView secondText) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static FrameTwoTextBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrameTwoTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the layout's own root is returned for bind; with attachToParent
        // true the parent is added to explicitly and must not be null.
        View root = inflater.inflate(R.layout.frame_two_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FrameTwoTextBinding.bind(root);
    }

    public static FrameTwoTextBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }
            // firstText is the view with R.id.titleText; the field and id names differ.
            id = R.id.titleText;
            FTTextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }
            id = R.id.secondText;
            FTTextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new FrameTwoTextBinding((LinearLayout) rootView, frameLayout, firstText, secondText);
        }
        // Example: if frameLayout and titleText resolve but R.id.secondText does not, id is
        // R.id.secondText here and the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
