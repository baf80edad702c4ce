/*
 * Turns the checkable_item layout into a holder of typed references to a check box, an icon and
 * two FTTextView fields. inflate creates the view tree without attaching it, adds it to the
 * container itself when asked, then hands it to bind. bind finds every child by id, throws a
 * NullPointerException naming the first id it cannot find, and passes the results to the private
 * constructor. The root stays private and is reached through getRoot.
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

public final class CheckableItemBinding {

    /**
     * Reachable only through getRoot; bind casts the root to LinearLayout after all child lookups,
     * so a layout with another root type fails there with ClassCastException.
     */
    private final LinearLayout rootView;
    public final CheckBox checkBox;
    public final ImageView icon;
    public final FTTextView label;
    /**
     * Holds the view found under R.id.text, while label comes from R.id.label.
     */
    public final FTTextView subtitle;

    private CheckableItemBinding(
            @NonNull LinearLayout rootView,
            @NonNull CheckBox checkBox,
            @NonNull ImageView icon,
            @NonNull FTTextView label,
            @NonNull FTTextView subtitle
    ) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.label = label;
        this.subtitle = subtitle;
    }

    public static @NonNull CheckableItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            boolean attachToRoot
    ) {
        // Passing the container with false lets it supply layout params without attaching;
        // attachToRoot true with a null container reaches addView on null and throws
        // NullPointerException.
        View view = inflater.inflate(R.layout.checkable_item, container, false);
        if (attachToRoot) {
            container.addView(view);
        }
        return bind(view);
    }

    public static @NonNull CheckableItemBinding bind(
            @NonNull View rootView
    ) {
        // Reassigned before every lookup so each exception message names the id that was just
        // missed.
        int id;

        id = R.id.check_box;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (checkBox == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.label;
        FTTextView label = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (label == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.text;
        FTTextView subtitle = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new CheckableItemBinding(
                (LinearLayout) rootView,
                checkBox,
                icon,
                label,
                subtitle
        );
    }

    public @NonNull LinearLayout getRoot() {
        return rootView;
    }
}
