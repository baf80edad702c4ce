/*
 * Binds the single_text layout to its one FTTextView. inflate creates the tree and adds it to the
 * container when attachToRoot is true. bind finds R.id.text under the root or throws a
 * NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

public final class SingleTextBinding {
    private final LinearLayout rootView;
    public final FTTextView text;

    private SingleTextBinding(
            @NonNull LinearLayout rootView,
            @NonNull FTTextView text
    ) {
        this.rootView = rootView;
        this.text = text;
    }

    /**
     * Only the three-argument form is offered; container may be null when attachToRoot is false,
     * but attachToRoot true with a null container fails at addView.
     */
    public static @NonNull SingleTextBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        View view = inflater.inflate(R.layout.single_text, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull SingleTextBinding bind(
            @NonNull View rootView
    ) {
        int id;

        id = R.id.text;
        FTTextView text = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (text == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root must be a LinearLayout; the cast runs after the text lookup.
        return new SingleTextBinding(
                (LinearLayout) rootView,
                text
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
