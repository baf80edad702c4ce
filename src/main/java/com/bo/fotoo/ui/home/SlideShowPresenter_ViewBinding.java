/*
 * Wires a SlideShowPresenter to its layout: the constructor looks up nine views under the given
 * source view by resource id and stores each in the matching field of the target, so the presenter
 * can use them only after this constructor has run. Each lookup throws, naming the field, if the
 * id is absent or the view has the wrong type.
 */
package com.bo.fotoo.ui.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.FTLogoView;
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;
import com.bo.fotoo.ui.widgets.grav.GravView;
import com.bo.slideshowview.GLImageView;

public class SlideShowPresenter_ViewBinding implements Unbinder {
    public SlideShowPresenter_ViewBinding(SlideShowPresenter target, View source) {
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
        target.glImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'glImageView'", GLImageView.class);
        // blurLayer and shadowLayer are fetched as plain View with no cast, so any view type in
        // the layout is accepted for them.
        target.blurLayer = Utils.findRequiredView(source, R.id.blur, "field 'blurLayer'");
        target.shadowLayer = Utils.findRequiredView(source, R.id.shadow, "field 'shadowLayer'");
        target.gravView = Utils.findRequiredViewAsType(source, R.id.grav, "field 'gravView'", GravView.class);
        target.logoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoView'", FTLogoView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'",
                TextView.class);
        target.decorationView = Utils.findRequiredViewAsType(source, R.id.decorations,
                "field 'decorationView'", FTDecorationView.class);
        target.controller = Utils.findRequiredViewAsType(source, R.id.photo_controller,
                "field 'controller'", SlideShowControllerView.class);
    }

    @Override
    public void unbind() {
    }
}
