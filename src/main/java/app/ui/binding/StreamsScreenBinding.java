/*
 * Binds the streams_screen layout, a CoordinatorLayout root holding a toolbar and a StreamsView.
 * The toolbar's subtree is bound through SettingsBinding.bind into a nested binding, then
 * streams_view is looked up; a missing view throws NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.settings.StreamsView;

public final class StreamsScreenBinding {
    public final CoordinatorLayout contentLayout;
    private final CoordinatorLayout rootLayout;
    public final SettingsBinding toolbarBinding;
    public final StreamsView streamsView;

    public CoordinatorLayout getRoot() {
        return this.rootLayout;
    }

    private StreamsScreenBinding(CoordinatorLayout root, SettingsBinding settings, StreamsView streamsView, CoordinatorLayout coordinator) {
        this.rootLayout = root;
        this.toolbarBinding = settings;
        this.streamsView = streamsView;
        this.contentLayout = coordinator;
    }

    public static StreamsScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static StreamsScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean root) {
        // Inflated without attaching so the new root, not parent, reaches bind; root true with a
        // null parent throws in addView.
        View view = inflater.inflate(R.layout.streams_screen, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static StreamsScreenBinding bind(View rootView) {
        int id = R.id.toolbar;
        View toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar != null) {
            // Runs before streams_view is looked up, so anything thrown while binding the toolbar
            // surfaces first.
            SettingsBinding settings = SettingsBinding.bind(toolbar);
            id = R.id.streams_view;
            StreamsView streamsView = (StreamsView) ViewBindings.findChildViewById(rootView, id);
            if (streamsView != null) {
                // The root is cast once for rootLayout and again for contentLayout, so both fields
                // refer to the same CoordinatorLayout.
                return new StreamsScreenBinding((CoordinatorLayout) rootView, settings, streamsView, (CoordinatorLayout) rootView);
            }
        }
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
