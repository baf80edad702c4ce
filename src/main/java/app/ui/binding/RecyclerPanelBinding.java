/*
 * Binds the recycler_panel layout, whose root must be a LinearLayout, to typed fields for a
 * header, a RecyclerView, a title, a switch row and a footer. The inflate overloads inflate
 * without attaching, optionally add the view to parent, then call bind, which looks the five views
 * up in that order and throws on the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextSwitchItemView;
import com.bo.fotoo.ui.widgets.FTTextView;

public final class RecyclerPanelBinding {
    public final View header;
    public final RecyclerView recyclerView;
    private final LinearLayout rootView;
    public final FTTextSwitchItemView switchItem;
    public final FTTextView titleText;
    public final LinearLayout footer;

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Argument order matches the lookup order in bind rather than the field declarations; keep the
     * call in bind in step when adding a view.
     */
    private RecyclerPanelBinding(LinearLayout root, View header, RecyclerView recycler, FTTextView text, FTTextSwitchItemView switchView, LinearLayout footer) {
        this.rootView = root;
        this.header = header;
        this.recyclerView = recycler;
        this.titleText = text;
        this.switchItem = switchView;
        this.footer = footer;
    }

    public static RecyclerPanelBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the root's layout_ attributes unresolved by Android.
        return inflate(inflater, null, false);
    }

    public static RecyclerPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean root) {
        // attachToRoot is false so inflate returns the new view itself; the root flag then adds it
        // to parent, which must be non-null in that case.
        View view = inflater.inflate(R.layout.recycler_panel, parent, false);
        if (root) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RecyclerPanelBinding bind(View rootView) {
        int id = R.id.header;
        View header = ViewBindings.findChildViewById(rootView, id);
        if (header != null) {
            id = R.id.recycler_view;
            RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recycler != null) {
                id = R.id.title_text;
                FTTextView text = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                if (text != null) {
                    id = R.id.switch_item;
                    FTTextSwitchItemView switchView = (FTTextSwitchItemView) ViewBindings.findChildViewById(rootView, id);
                    if (switchView != null) {
                        id = R.id.footer;
                        LinearLayout footer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (footer != null) {
                            return new RecyclerPanelBinding((LinearLayout) rootView, header, recycler, text, switchView, footer);
                        }
                    }
                }
            }
        }
        // id holds the last id assigned, the one whose lookup returned null, for example
        // R.id.switch_item when header, recycler view and title were found.
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
