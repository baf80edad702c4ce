/*
 * Binds the check_box_row layout to typed fields: an FTCheckbox, two ImageViews and an FTTextView
 * under a LinearLayout root. inflate creates the layout and passes its root to bind, which
 * resolves the children in a fixed order and throws with the first absent id. The same root object
 * is exposed through both getRoot and contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTCheckbox;
import com.bo.fotoo.ui.widgets.FTTextView;

import androidx.viewbinding.ViewBindings;

public final class CheckBoxRowBinding {
    private final LinearLayout rootLayout;
    public final FTCheckbox checkBox;
    public final ImageView firstImage;
    public final LinearLayout contentLayout;
    public final ImageView secondImage;
    public final FTTextView labelText;
    private CheckBoxRowBinding(LinearLayout rootLayout, FTCheckbox checkBox,
            ImageView firstImage, ImageView secondImage,
            LinearLayout contentLayout, FTTextView labelText) {
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.contentLayout = contentLayout;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static CheckBoxRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // which bind requires. Attaching is done by hand afterwards, so parent must be non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.check_box_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return CheckBoxRowBinding.bind(root);
    }

    public static CheckBoxRowBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id set to the missing id. The
        // return inside the block runs only when all three children are found, so the code after
        // the block is reached only on failure.
        missingId: {
            id = R.id.checkBox;
            FTCheckbox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }
            id = R.id.firstImage;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }
            id = R.id.secondImage;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }
            // The root view doubles as the content layout.
            LinearLayout contentLayout = (LinearLayout) rootView;
            id = R.id.labelText;
            FTTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }
            // contentLayout is passed as both rootLayout and contentLayout, so getRoot() and the
            // contentLayout field are one object. The cast above throws ClassCastException if the
            // layout root is not a LinearLayout.
            return new CheckBoxRowBinding(contentLayout, checkBox, firstImage, secondImage, contentLayout, labelText);
        }
        // Example: if checkBox and firstImage resolve but R.id.secondImage does not, id is
        // R.id.secondImage here and the exception text ends with that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
