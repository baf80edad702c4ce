/*
 * Binds the frame_text2 layout: a FrameLayout and an FTTextView under a LinearLayout root. The
 * inflate overloads create the layout, optionally attach it, and pass its root to bind. bind finds
 * both children by id in order and throws naming the first missing one, so a binding is only ever
 * returned with both fields set.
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

public final class FrameTextBinding2 {
    private final LinearLayout rootLayout;
    public final FrameLayout frameLayout;
    public final FTTextView labelText;
    private FrameTextBinding2(LinearLayout rootLayout, FrameLayout frameLayout,
            FTTextView labelText) {
        this.rootLayout = rootLayout;
        this.frameLayout = frameLayout;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static FrameTextBinding2 inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FrameTextBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns this layout's root rather than the parent;
        // attachToParent true requires a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.frame_text2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FrameTextBinding2.bind(root);
    }

    public static FrameTextBinding2 bind(View rootView) {
        int id;
        missingId: {
            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }
            // labelText is taken from the view with R.id.titleText; no id named labelText is
            // looked up in this layout.
            id = R.id.titleText;
            FTTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }
            return new FrameTextBinding2((LinearLayout) rootView, frameLayout, labelText);
        }
        // id is R.id.frameLayout if the first lookup failed and R.id.titleText if only the second
        // failed; the message carries that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
