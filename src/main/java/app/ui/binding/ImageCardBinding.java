/*
 * Binds the image_card layout's three views, but its inflate attaches them straight into a
 * required parent and binds against that parent, so rootView is the parent rather than a view of
 * its own.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextView;
import com.bo.fotoo.ui.widgets.TintStateImageView;

public final class ImageCardBinding {
    public final FrameLayout frame;
    public final FTTextView labelText;
    private final View rootView;
    public final TintStateImageView tintImage;

    private ImageCardBinding(View rootView, TintStateImageView tintImage, FrameLayout frame, FTTextView label) {
        this.rootView = rootView;
        this.tintImage = tintImage;
        this.frame = frame;
        this.labelText = label;
    }

    public static ImageCardBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent != null) {
            // With a non-null root, the two-argument inflate attaches the layout into parent and
            // returns parent, which is why binding starts from parent.
            inflater.inflate(R.layout.image_card, parent);
            return bind(parent);
        }
        // A null parent throws before anything is inflated.
        throw new NullPointerException("parent");
    }

    public static ImageCardBinding bind(View rootView) {
        int id = R.id.tint_image;
        TintStateImageView tintImage = (TintStateImageView) ViewBindings.findChildViewById(rootView, id);
        if (tintImage != null) {
            id = R.id.card_frame;
            FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (frame != null) {
                id = R.id.label_text;
                FTTextView labelText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                if (labelText != null) {
                    return new ImageCardBinding(rootView, tintImage, frame, labelText);
                }
            }
        }
        // id still holds the id whose lookup failed, so the message names that view, for example
        // card_frame when only the tint image was found.
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
