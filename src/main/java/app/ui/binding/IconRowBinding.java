/*
 * Binds the icon_row layout. inflate builds the view tree, attaches it to parent if asked, and
 * passes it to bind. bind resolves the icon, tint_icon, badge_icon and item_label children in that
 * order. The root LinearLayout is both the value returned by getRoot and the public footerLayout
 * field, so anything done through one is done to the other.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.bo.fotoo.ui.widgets.TintStateImageView;
import androidx.viewbinding.ViewBindings;

public final class IconRowBinding {
    public final ImageView badgeIcon;
    public final LinearLayout footerLayout;
    public final ImageView iconView;
    private final LinearLayout rootLayout;
    public final FTTextView labelText;
    public final TintStateImageView tintIcon;

    private IconRowBinding(LinearLayout rootLayout, ImageView iconView, TintStateImageView tintIcon, ImageView badgeIcon, FTTextView labelText, LinearLayout footerLayout) {
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.tintIcon = tintIcon;
        this.badgeIcon = badgeIcon;
        this.labelText = labelText;
        this.footerLayout = footerLayout;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static IconRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.icon_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup runs only after the previous one succeeds, and id is updated before each call.
     * As a result, the message from the final throw names the first view that was absent.
     */
    public static IconRowBinding bind(View rootView) {
        int id = R.id.icon;
        ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconView != null) {
            id = R.id.tint_icon;
            TintStateImageView tintIcon = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
            if (tintIcon != null) {
                id = R.id.badge_icon;
                ImageView badgeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (badgeIcon != null) {
                    // item_label fills labelText. It is the last lookup, so it is reported only
                    // when icon, tint_icon and badge_icon all exist.
                    id = R.id.item_label;
                    FTTextView labelText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                    if (labelText != null) {
                        // The root is cast only after all four children are found. A root that is
                        // not a LinearLayout therefore fails with a ClassCastException instead of
                        // the missing-view exception.
                        LinearLayout footerLayout = (LinearLayout) rootView;
                        return new IconRowBinding(footerLayout, iconView, tintIcon, badgeIcon, labelText, footerLayout);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
