/*
 * Binds the four_text_row layout, whose LinearLayout root holds four FTTextView children. inflate
 * and inflateIn build the view tree and pass it to bind. bind resolves primary_text,
 * subtitle_text, value_text and action_text in that order and stores them in final fields. The
 * first missing view ends binding with a NullPointerException naming its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTTextView;
import androidx.viewbinding.ViewBindings;

public final class FourTextRowBinding {
    public final FTTextView actionText;
    public final FTTextView titleText;
    private final LinearLayout rootLayout;
    public final FTTextView subtitleText;
    public final FTTextView valueText;

    private FourTextRowBinding(LinearLayout rootLayout, FTTextView titleText, FTTextView subtitleText, FTTextView valueText, FTTextView actionText) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.actionText = actionText;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static FourTextRowBinding inflate(LayoutInflater inflater) {
        // With a null parent, the inflated row gets no parent layout params and is never attached.
        return inflateIn(inflater, null, false);
    }

    public static FourTextRowBinding inflateIn(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is passed to inflate only to supply layout params; attaching happens through
        // addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.four_text_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The primary_text view is bound to the titleText field. The root itself is never looked up,
     * so the cast at construction requires rootView to be a LinearLayout.
     */
    public static FourTextRowBinding bind(View rootView) {
        int id = R.id.primary_text;
        FTTextView titleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = R.id.subtitle_text;
            FTTextView subtitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                id = R.id.value_text;
                FTTextView valueText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                if (valueText != null) {
                    id = R.id.action_text;
                    FTTextView actionText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                    if (actionText != null) {
                        // This is reached only when all four lookups returned non-null views, so a
                        // returned binding never holds a null field.
                        return new FourTextRowBinding((LinearLayout) rootView, titleText, subtitleText, valueText, actionText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
