/*
 * Wraps the text_view layout, whose root view is itself an FTTextView: inflate creates it and bind
 * checks and casts the root, with no children to look up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

public final class TextViewBinding {
    private final FTTextView rootText;

    private TextViewBinding(FTTextView rootText) {
        this.rootText = rootText;
    }

    public FTTextView getRoot() {
        return rootText;
    }

    public static TextViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the FTTextView root is returned rather than the parent;
        // attaching through addView requires a non-null parent.
        View root = inflater.inflate(R.layout.text_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return TextViewBinding.bind(root);
    }

    public static TextViewBinding bind(View rootView) {
        // With no child lookups, a null root is rejected here directly; a root of another type
        // fails at the cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new TextViewBinding((FTTextView) rootView);
    }
}
