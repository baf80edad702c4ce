/*
 * Binds the checkable_item2 layout by inflating the view tree and wrapping its children in a
 * holder of final references. inflate builds the tree and hands it to bind, which looks up each
 * required child by ID. The root LinearLayout is stored twice: as the private value returned by
 * getRoot and as the public contentLayout, so both refer to the same view. A missing child stops
 * binding with a NullPointerException that names the first absent ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.bo.fotoo.ui.widgets.TintStateImageView;
import androidx.viewbinding.ViewBindings;

public final class CheckableItemBinding2 {
    public final CheckBox ftCbSelect;
    public final LinearLayout contentLayout;
    public final TintStateImageView leadingIcon;
    public final FTTextView summaryText;
    public final TintStateImageView trailingIcon;
    private final LinearLayout rootLayout;
    public final FTTextView titleText;

    private CheckableItemBinding2(LinearLayout rootLayout, CheckBox checkBox, LinearLayout contentLayout, FTTextView titleText, FTTextView summaryText, TintStateImageView leadingIcon, TintStateImageView trailingIcon) {
        this.rootLayout = rootLayout;
        this.ftCbSelect = checkBox;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static CheckableItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToRoot false and then added by hand, so parent still
        // supplies layout params while this method decides on attaching. When attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.checkable_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in a fixed order (check_box, item_title, item_label, leading_icon,
     * trailing_icon) and stop at the first null. id is reassigned before each lookup, so the
     * single throw reports exactly that view. For example, if check_box exists but item_title does
     * not, id still holds item_title when control reaches the throw.
     */
    public static CheckableItemBinding2 bind(View rootView) {
        int id = R.id.check_box;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
        if (checkBox != null) {
            // The root is cast rather than looked up, so once check_box is found, rootView must
            // itself be a LinearLayout or a ClassCastException is thrown.
            LinearLayout contentLayout = (LinearLayout) rootView;
            id = R.id.item_title;
            FTTextView titleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.item_label;
                FTTextView summaryText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                if (summaryText != null) {
                    id = R.id.leading_icon;
                    TintStateImageView leadingIcon = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
                    if (leadingIcon != null) {
                        id = R.id.trailing_icon;
                        TintStateImageView trailingIcon = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
                        if (trailingIcon != null) {
                            return new CheckableItemBinding2(contentLayout, checkBox, contentLayout, titleText, summaryText, leadingIcon, trailingIcon);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its resource name for the message. This line
        // is reached only after some lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
