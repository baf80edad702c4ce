/*
 * Binds four views of an existing info panel to typed fields; there is no inflate here, so the
 * caller supplies the view. Lookups run in the order icon, info_title, info_subtitle, info_value
 * and stop at the first missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.widgets.FTTextView;

public final class InfoPanelBinding {
    public final ImageView icon;
    private final LinearLayout rootLayout;
    public final FTTextView subtitleText;
    public final FTTextView titleText;
    public final FTTextView valueText;

    private InfoPanelBinding(LinearLayout root, ImageView icon, FTTextView titleText, FTTextView subtitle, FTTextView valueText) {
        this.rootLayout = root;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitle;
        this.valueText = valueText;
    }

    public static InfoPanelBinding bind(View rootView) {
        // id is updated before each lookup so the failure message at the end names the missing
        // view; for example, if only info_value is absent, it reports that id.
        int id = R.id.icon;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (iconImage != null) {
            id = R.id.info_title;
            FTTextView titleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = R.id.info_subtitle;
                FTTextView subtitleText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                if (subtitleText != null) {
                    id = R.id.info_value;
                    FTTextView valueText = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                    if (valueText != null) {
                        // The root is cast to LinearLayout only after all four lookups succeed; a
                        // root of another type throws ClassCastException here.
                        return new InfoPanelBinding((LinearLayout) rootView, iconImage, titleText, subtitleText, valueText);
                    }
                }
            }
        }
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
