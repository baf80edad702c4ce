/*
 * Binds the premium_list layout under a LinearLayout root. The layout combines an
 * EvaporateTextView from the htextview library, an icon, a RecyclerView, an FTPremiumButton and a
 * footer FTTextView. inflate passes a null parent to inflateIn, which builds the tree, attaches it
 * when asked and calls bind. bind resolves the children in order and returns a holder of final
 * references, or throws a NullPointerException naming the first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTPremiumButton;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.hanks.htextview.evaporate.EvaporateTextView;
import androidx.viewbinding.ViewBindings;

public final class PremiumListBinding {
    public final EvaporateTextView evaporateText;
    public final FTPremiumButton premiumButton;
    public final RecyclerView recyclerList;
    private final LinearLayout rootLayout;
    public final ImageView iconView;
    public final FTTextView footerText;

    private PremiumListBinding(LinearLayout rootLayout, EvaporateTextView evaporateText, ImageView iconView, RecyclerView recyclerList, FTPremiumButton premiumButton, FTTextView footerText) {
        this.rootLayout = rootLayout;
        this.evaporateText = evaporateText;
        this.iconView = iconView;
        this.recyclerList = recyclerList;
        this.premiumButton = premiumButton;
        this.footerText = footerText;
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * Uses no parent, so the root has no parent layout params until the caller adds it to a
     * container.
     */
    public static PremiumListBinding inflate(LayoutInflater inflater) {
        return inflateIn(inflater, null, false);
    }

    public static PremiumListBinding inflateIn(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and calling addView afterwards means parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.premium_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Order of checks: evaporate_text, premium_icon, recycler_list, premium_button,
     * premium_footer. Each id assignment comes before its lookup, so the error message matches the
     * view that failed. For example, with only premium_button absent, the message names
     * premium_button and premium_footer is never searched.
     */
    public static PremiumListBinding bind(View rootView) {
        int id = R.id.evaporate_text;
        EvaporateTextView evaporateText = (EvaporateTextView) ViewBindings.findChildViewById(rootView, id);
        if (evaporateText != null) {
            id = R.id.premium_icon;
            // The premium_icon view is bound as a plain ImageView and stored in iconView.
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconView != null) {
                id = R.id.recycler_list;
                RecyclerView recyclerList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (recyclerList != null) {
                    id = R.id.premium_button;
                    FTPremiumButton premiumButton = (FTPremiumButton) ViewBindings.findChildViewById(rootView, id);
                    if (premiumButton != null) {
                        id = R.id.premium_footer;
                        FTTextView footerText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                        if (footerText != null) {
                            // rootView is cast to LinearLayout only here. A different root type
                            // therefore throws a ClassCastException after all five children were
                            // found.
                            return new PremiumListBinding((LinearLayout) rootView, evaporateText, iconView, recyclerList, premiumButton, footerText);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
