package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.crash.IdRes;
import app.crash.ResourceIdsMain;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.bo.fotoo.ui.widgets.TintStateImageView;
import z0.a_2;

/**
 * Holds the views of the checkable_item2 layout. rootLayout and contentLayout are the same
 * LinearLayout.
 */
public final class CheckableItemBinding2 {
    public final CheckBox checkBox;
    public final LinearLayout contentLayout;
    public final TintStateImageView leadingIcon;
    public final FTTextView summaryText;
    public final TintStateImageView trailingIcon;
    private final LinearLayout rootLayout;
    public final FTTextView titleText;

    private CheckableItemBinding2(LinearLayout rootLayout, CheckBox checkBox, LinearLayout contentLayout, FTTextView titleText, FTTextView summaryText, TintStateImageView leadingIcon, TintStateImageView trailingIcon) {
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.summaryText = summaryText;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * If attachToParent is true, parent must be non-null or addView throws.
     */
    public static CheckableItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIdsMain.checkable_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Stops at the first null lookup, so a layout missing several ids reports only the first one.
     * The order is check_box, item_title, item_label, leading_icon, trailing_icon.
     */
    public static CheckableItemBinding2 bind(View rootView) {
        int id = IdRes.check_box;
        CheckBox checkBox = (CheckBox) a_2.a(rootView, id);
        if (checkBox != null) {
            // The cast runs right after the check box is found. A root that is not a LinearLayout
            // throws ClassCastException before any later id is checked.
            LinearLayout contentLayout = (LinearLayout) rootView;
            id = IdRes.item_title;
            FTTextView titleText = (FTTextView) a_2.a(rootView, id);
            if (titleText != null) {
                // summaryText is read from the item_label id.
                id = IdRes.item_label;
                FTTextView summaryText = (FTTextView) a_2.a(rootView, id);
                if (summaryText != null) {
                    id = IdRes.leading_icon;
                    TintStateImageView leadingIcon = (TintStateImageView) a_2.a(rootView, id);
                    if (leadingIcon != null) {
                        id = IdRes.trailing_icon;
                        TintStateImageView trailingIcon = (TintStateImageView) a_2.a(rootView, id);
                        if (trailingIcon != null) {
                            return new CheckableItemBinding2(contentLayout, checkBox, contentLayout, titleText, summaryText, leadingIcon, trailingIcon);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
