/*
 * Binds the header layout. inflate inflates it under parent without attaching, adds it only when
 * asked, then calls bind. bind requires the grav_view child and a FrameLayout root, and throws
 * with the id's resource name when the child is not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.bo.fotoo.ui.widgets.grav.GravView;

import com.bo.fotoo.R;

import androidx.viewbinding.ViewBindings;

/**
 * Views of the header layout: the backdrop of the first-run guide.
 */
public final class HeaderBinding {
    private final FrameLayout rootView;
    public final GravView gravView;

    private HeaderBinding(FrameLayout rootView, GravView gravView) {
        this.rootView = rootView;
        this.gravView = gravView;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is neither attached nor laid out against one.
     */
    public static HeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent without attaching gives the root its layout params from parent. parent
        // must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HeaderBinding bind(View rootView) {
        int id;
        // break skips the return, so the throw below runs with id still set to R.id.grav_view, the
        // only id looked up.
        missingId: {
            id = R.id.grav_view;
            GravView gravView = ViewBindings.findChildViewById(rootView, id);
            if (gravView == null) {
                break missingId;
            }
            // The root is cast to FrameLayout only after grav_view is found, so a wrong root type
            // throws ClassCastException here.
            return new HeaderBinding((FrameLayout) rootView, gravView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
