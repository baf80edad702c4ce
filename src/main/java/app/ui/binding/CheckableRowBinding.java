/*
 * Binds the checkable_row layout to typed fields for its check box, icon and text. inflate creates
 * the tree and adds it to the container only when asked. bind then resolves each id or throws a
 * NullPointerException carrying the missing resource name. The row field is not looked up; it is
 * the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextView;

import com.bo.fotoo.R;

public final class CheckableRowBinding {

    private final LinearLayout rootView;
    public final CheckBox checkBox;
    public final ImageView icon;
    /**
     * Same object as rootView, so changes made through row and through getRoot() affect one
     * LinearLayout.
     */
    public final LinearLayout row;
    public final FTTextView label;

    private CheckableRowBinding(
            @NonNull LinearLayout rootView,
            @NonNull CheckBox checkBox,
            @NonNull ImageView icon,
            @NonNull LinearLayout row,
            @NonNull FTTextView label
    ) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.row = row;
        this.label = label;
    }

    public static @NonNull CheckableRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // Attaching is left to the addView below, which needs a non-null container whenever
        // attachToRoot is true.
        View view = inflater.inflate(R.layout.checkable_row, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull CheckableRowBinding bind(
            @NonNull View rootView
    ) {
        int id;

        id = R.id.check_box;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (checkBox == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The icon is read from R.id.row_icon.
        id = R.id.row_icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The root cast happens here, before the text lookup, so a root that is not a LinearLayout
        // throws ClassCastException even when the text view is also absent.
        LinearLayout row = (LinearLayout) rootView;

        // label is read from R.id.text.
        id = R.id.text;
        FTTextView label = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (label == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new CheckableRowBinding(
                (LinearLayout) rootView,
                checkBox,
                icon,
                row,
                label
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
