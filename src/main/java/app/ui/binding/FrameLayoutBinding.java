/*
 * Wraps the frame_layout layout, whose root is a FrameLayout with no child views bound: inflate
 * creates it, and bind only checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bo.fotoo.R;

public final class FrameLayoutBinding {
    private final FrameLayout rootFrame;
    private FrameLayoutBinding(FrameLayout rootFrame) {
        this.rootFrame = rootFrame;
    }

    public FrameLayout getRoot() {
        return rootFrame;
    }

    public static FrameLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that inflate returns the FrameLayout itself; attaching is done
        // by addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.frame_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FrameLayoutBinding.bind(root);
    }

    public static FrameLayoutBinding bind(View rootView) {
        // There are no child lookups that would fail first, so a null root is rejected here; a
        // root that is not a FrameLayout fails at the cast instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FrameLayoutBinding((FrameLayout) rootView);
    }
}
