/*
 * Binds the home_screen layout to typed view fields. Either inflate overload inflates the layout
 * without attaching, optionally adds it to the parent, then hands the view to bind. bind looks up
 * sixteen required descendants in a fixed order and stops at the first missing one, throwing a
 * NullPointerException that names its resource. Every field is set once in the private
 * constructor, so a returned binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bo.fotoo.R;
import androidx.viewbinding.ViewBindings;

import com.bo.fotoo.ui.home.ControlWallView;
import com.bo.fotoo.ui.slideshow.GLImageView;
import com.bo.fotoo.ui.widgets.FTLogoView;
import com.bo.fotoo.ui.widgets.FTTextView;
import com.bo.fotoo.ui.widgets.control.SlideShowControllerView;
import com.bo.fotoo.ui.widgets.decoration.FTDecorationView;
import com.bo.fotoo.ui.widgets.grav.GravView;
import com.bo.fotoo.ui.widgets.lock.LockView;
import com.bosphere.horizontaltaillayout.HorizontalTailLayout;

public final class HomeScreenBinding {
    /**
     * The child with id content_view; distinct from the content field, which is the root layout
     * itself.
     */
    public final View contentView;
    public final ControlWallView controlWall;
    public final FTDecorationView decoration;
    public final GravView gravView;
    public final GLImageView imageView;
    public final LockView lockView;
    public final FrameLayout frame;
    public final HorizontalTailLayout tailLayout;
    /**
     * Same RelativeLayout object as content; kept private with no accessor in this class.
     */
    private final RelativeLayout root;
    public final FTLogoView logo;
    public final FTTextView title;
    public final View overlay;
    public final SlideShowControllerView slideShowController;
    public final RelativeLayout content;
    public final View controlsPanel;
    public final View divider;
    public final FTTextView subtitle;
    public final FTTextView footerText;

    /**
     * Parameters are positional and their order differs from the field declarations (frame before
     * tailLayout before lockView, controlsPanel before content2), so any new view must be added
     * consistently here and at the call in bind.
     */
    private HomeScreenBinding(RelativeLayout root, View content, ControlWallView controlWall, FTDecorationView decoration, GravView gravView, GLImageView imageView, FrameLayout frame, HorizontalTailLayout tailLayout, LockView lockView, FTLogoView logo, FTTextView title, View overlay, SlideShowControllerView slideShowController, View controlsPanel, RelativeLayout content2, View divider, FTTextView subtitle, FTTextView footerText) {
        this.root = root;
        this.contentView = content;
        this.controlWall = controlWall;
        this.decoration = decoration;
        this.gravView = gravView;
        this.imageView = imageView;
        this.frame = frame;
        this.tailLayout = tailLayout;
        this.lockView = lockView;
        this.logo = logo;
        this.title = title;
        this.overlay = overlay;
        this.slideShowController = slideShowController;
        this.controlsPanel = controlsPanel;
        this.content = content2;
        this.divider = divider;
        this.subtitle = subtitle;
        this.footerText = footerText;
    }

    public static HomeScreenBinding inflate(LayoutInflater inflater) {
        // Passing a null parent means the root's layout_ attributes have no parent to resolve
        // against, so Android ignores them.
        return inflate(inflater, null, false);
    }

    public static HomeScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still uses parent to build the root's layout params;
        // attaching is done separately so bind always receives the inflated root rather than the
        // parent.
        View view = inflater.inflate(R.layout.home_screen, parent, false);
        if (attachToParent) {
            // With attachToParent true, a null parent fails here with NullPointerException.
            parent.addView(view);
        }
        // All lookups happen in bind, so a missing view is reported only after the view has been
        // inflated and, if requested, already attached to parent.
        return bind(view);
    }

    public static HomeScreenBinding bind(View rootView) {
        // id is reassigned before every lookup so that, when a lookup returns null, it still names
        // the view that was missing; ViewBindings.findChildViewById searches the root's
        // descendants, never the root itself.
        int id = R.id.content_view;
        View content = ViewBindings.findChildViewById(rootView, id);
        if (content != null) {
            id = R.id.control_wall;
            // Each cast trusts the layout: a view with the expected id but another type throws
            // ClassCastException instead of the missing-view message.
            ControlWallView controlWall = (ControlWallView) ViewBindings.findChildViewById(rootView, id);
            if (controlWall != null) {
                id = R.id.decoration;
                FTDecorationView decoration = (FTDecorationView) ViewBindings.findChildViewById(rootView, id);
                if (decoration != null) {
                    id = R.id.grav_view;
                    GravView gravView = (GravView) ViewBindings.findChildViewById(rootView, id);
                    if (gravView != null) {
                        id = R.id.gl_image_view;
                        GLImageView imageView = (GLImageView) ViewBindings.findChildViewById(rootView, id);
                        if (imageView != null) {
                            id = R.id.home_frame;
                            FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                            if (frame != null) {
                                id = R.id.tail_layout;
                                HorizontalTailLayout tailLayout = (HorizontalTailLayout) ViewBindings.findChildViewById(rootView, id);
                                if (tailLayout != null) {
                                    id = R.id.lock_view;
                                    LockView lockView = (LockView) ViewBindings.findChildViewById(rootView, id);
                                    if (lockView != null) {
                                        id = R.id.logo;
                                        FTLogoView logo = (FTLogoView) ViewBindings.findChildViewById(rootView, id);
                                        if (logo != null) {
                                            id = R.id.home_title;
                                            FTTextView title = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (title != null) {
                                                id = R.id.overlay;
                                                View overlay = ViewBindings.findChildViewById(rootView, id);
                                                if (overlay != null) {
                                                    id = R.id.slide_show_controller;
                                                    SlideShowControllerView slideShowController = (SlideShowControllerView) ViewBindings.findChildViewById(rootView, id);
                                                    if (slideShowController != null) {
                                                        id = R.id.controls_panel;
                                                        View controlsPanel = ViewBindings.findChildViewById(rootView, id);
                                                        if (controlsPanel != null) {
                                                            // The root must be a RelativeLayout; any other type
                                                            // fails with ClassCastException, but only after the
                                                            // first thirteen lookups succeed.
                                                            RelativeLayout rootLayout = (RelativeLayout) rootView;
                                                            id = R.id.divider;
                                                            View divider = ViewBindings.findChildViewById(rootView, id);
                                                            if (divider != null) {
                                                                id = R.id.home_subtitle;
                                                                FTTextView subtitle = (FTTextView) ViewBindings.findChildViewById(rootView, id);
                                                                if (subtitle != null) {
                                                                    id = R.id.footer_text;
                                                                    // If tailLayout has no footer_text descendant, bind
                                                                    // fails on this id even when one exists elsewhere in
                                                                    // the tree.
                                                                    FTTextView footerText = (FTTextView) ViewBindings.findChildViewById(tailLayout, id); // the decoration holds a footer_text too
                                                                    if (footerText != null) {
                                                                        // rootLayout is passed twice, filling both the
                                                                        // private root and the public content field.
                                                                        return new HomeScreenBinding(rootLayout, content, controlWall, decoration, gravView, imageView, frame, tailLayout, lockView, logo, title, overlay, slideShowController, controlsPanel, rootLayout, divider, subtitle, footerText);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if logo is absent, the chain stops with id set to R.id.logo and the message
        // ends in the name from getResourceName, of the form package:id/logo.
        String resName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
