/*
 * Binds the edit_spinner layout to an FTEditText input, an ImageView and an AppCompatSpinner.
 * inflate builds the tree detached, adds it to the container when attachToRoot is true, and passes
 * it to bind. bind resolves the three ids in order and throws a NullPointerException with the
 * resource name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTEditText;

import com.bo.fotoo.R;

public final class EditSpinnerBinding {

    private final LinearLayout rootView;
    public final FTEditText input;
    /**
     * Filled from R.id.input_icon.
     */
    public final ImageView icon;
    public final AppCompatSpinner spinner;

    private EditSpinnerBinding(
            @NonNull LinearLayout rootView,
            @NonNull FTEditText input,
            @NonNull ImageView icon,
            @NonNull AppCompatSpinner spinner
    ) {
        this.rootView = rootView;
        this.input = input;
        this.icon = icon;
        this.spinner = spinner;
    }

    public static @NonNull EditSpinnerBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // Callers must pass a container argument; it may be null when attachToRoot is false, but a
        // null container with attachToRoot true fails at addView.
        View view = inflater.inflate(R.layout.edit_spinner, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull EditSpinnerBinding bind(
            @NonNull View rootView
    ) {
        int id;

        id = R.id.input;
        FTEditText input = (FTEditText) ViewBindings.findChildViewById(rootView, id);
        if (input == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.input_icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.spinner;
        // The cast requires AppCompatSpinner or a subclass; a plain platform Spinner under this id
        // throws ClassCastException.
        AppCompatSpinner spinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
        if (spinner == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root must be a LinearLayout; the cast runs after the three lookups.
        return new EditSpinnerBinding(
                (LinearLayout) rootView,
                input,
                icon,
                spinner
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
