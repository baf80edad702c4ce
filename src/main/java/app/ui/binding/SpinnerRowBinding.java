/*
 * Binds the spinner_row layout: inflate optionally attaches the new row to parent, and bind finds
 * a text field, an image and a spinner in that order, throwing on the first missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTEditText;

public final class SpinnerRowBinding {
    public final ImageView imageView;
    private final LinearLayout rootView;
    public final AppCompatSpinner spinner;
    public final FTEditText textField;

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Parameter order (text field, image, spinner) follows bind's lookups, not the field
     * declarations.
     */
    private SpinnerRowBinding(LinearLayout root, FTEditText editText, ImageView img, AppCompatSpinner spinner) {
        this.rootView = root;
        this.textField = editText;
        this.imageView = img;
        this.spinner = spinner;
    }

    public static SpinnerRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean root) {
        // Inflated unattached so the row itself is returned; with root true, parent must be
        // non-null or addView throws NullPointerException.
        View view = inflater.inflate(R.layout.spinner_row, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static SpinnerRowBinding bind(View rootView) {
        int id = R.id.text_field;
        FTEditText editText = (FTEditText) ViewBindings.findChildViewById(rootView, id);
        if (editText != null) {
            id = R.id.image_view;
            ImageView img = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (img != null) {
                id = R.id.spinner;
                AppCompatSpinner spinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
                if (spinner != null) {
                    // The row root must be a LinearLayout; the cast runs only after all three
                    // views are found.
                    return new SpinnerRowBinding((LinearLayout) rootView, editText, img, spinner);
                }
            }
        }
        // id names the missing view, for example R.id.spinner if only that one is absent.
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
