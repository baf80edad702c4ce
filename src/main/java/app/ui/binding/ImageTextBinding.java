/*
 * Binds the image_text layout: two ImageViews and an FTTextView under a LinearLayout root. inflate
 * creates the layout and passes the root to bind. bind looks up the three children by id in order
 * and throws naming the first missing one, so a returned binding always has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;

import com.bo.fotoo.ui.widgets.FTTextView;

import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding {
    private final LinearLayout rootLayout;
    public final ImageView firstImage;
    public final ImageView secondImage;
    public final FTTextView labelText;
    private ImageTextBinding(LinearLayout rootLayout, ImageView firstImage,
            ImageView secondImage, FTTextView labelText) {
        this.rootLayout = rootLayout;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public static ImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so the returned View is the layout root, which bind needs;
        // attaching happens through addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ImageTextBinding.bind(root);
    }

    public static ImageTextBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.firstImage;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }
            // secondImage is the view with R.id.endImage.
            id = R.id.endImage;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }
            id = R.id.labelText;
            FTTextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }
            return new ImageTextBinding((LinearLayout) rootView, firstImage, secondImage, labelText);
        }
        // id holds whichever id failed first in the order firstImage, endImage, labelText, and the
        // message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
