/*
 * Holds typed references to the check_box_item layout: a CheckBox, an ImageView and an FTTextView
 * under a LinearLayout root. inflate builds the layout and hands its root to bind, which looks up
 * each child by id and throws on the first one it cannot find. Callers then use the public fields
 * for the children and getRoot for the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTTextView;

import androidx.viewbinding.ViewBindings;

public final class CheckBoxItemBinding {
    private final LinearLayout rootLayout;
    public final CheckBox checkBox;
    public final ImageView iconImage;
    public final FTTextView labelText;

    private CheckBoxItemBinding(LinearLayout rootLayout, CheckBox checkBox,
            ImageView iconImage, FTTextView labelText) {
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.iconImage = iconImage;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static CheckBoxItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated with attachToRoot false so that the returned View is the layout's
        // own root, which bind needs; with true, LayoutInflater returns the parent instead. The
        // parent still supplies layout params, and it is added to explicitly below, so parent must
        // be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.check_box_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return CheckBoxItemBinding.bind(root);
    }

    public static CheckBoxItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }
            // The view found under R.id.firstImage is stored as iconImage.
            id = R.id.firstImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }
            id = R.id.labelText;
            FTTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }
            return new CheckBoxItemBinding((LinearLayout) rootView, checkBox, iconImage, labelText);
        }
        // id still holds the value set just before the failed lookup, so the message names the
        // first missing view in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
