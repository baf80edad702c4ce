/*
 * Shows a gesture guide (GuideView) in layoutFitSystem over a tinted overlay. showGuide replaces
 * any guide already attached and shows it with or without animation. hideGuide clears guideView
 * and hands the view to RemoveGuideListener, and removeGuideView does the final teardown and
 * notifies GuideGestureListener. Back presses go to the guide first, and a configuration change
 * rebuilds a visible guide without animation.
 */
package com.bo.fotoo.ui.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.core.BasePresenter;
import com.bo.fotoo.core.guide.GuideView;

public class GuideGesturePresenter extends BasePresenter {

    /**
     * Not null while a guide counts as shown; hideGuide clears it before its fade starts.
     */
    private GuideView guideView;

    private GuideGestureListener listener;

    View overlay;

    FrameLayout layoutFitSystem;

    public GuideGesturePresenter(Activity activity) {
        super(activity);
        ButterKnife.bind(this, activity);
    }

    /**
     * Takes the view as an argument, because guideView is already null by the time a hidden guide
     * is removed.
     */
    public void removeGuideView(View view) {
        layoutFitSystem.removeView(view);
        overlay.setVisibility(View.GONE);
        if (listener != null) {
            listener.onGuideDismissed();
        }
    }

    public void setListener(GuideGestureListener listener) {
        this.listener = listener;
    }

    public void showGuide(boolean animate) {
        // The old guide is removed only if it is still attached, so a rebuild never leaves two
        // guides in the layout.
        if (guideView != null && guideView.getParent() != null) {
            layoutFitSystem.removeView(guideView);
        }

        guideView = new GuideView(getActivity());

        guideView.setOnGuideCompleteListener(new GuideCompleteListener(this));
        layoutFitSystem.addView(guideView);

        overlay.setBackgroundResource(R.color.guide_gestures_bg);
        // The overlay always starts transparent and visible; the branch below then either animates
        // it or sets it fully opaque.
        overlay.setAlpha(0);
        overlay.setVisibility(View.VISIBLE);

        if (animate) {
            guideView.setAlpha(0);
            ViewPropertyAnimatorCompat anim = ViewCompat.a(guideView);
            anim.a(1.0F);
            anim.a(new AccelerateDecelerateInterpolator());
            anim.a(800L);
            anim.c();

            ViewPropertyAnimatorCompat overlayAnim = ViewCompat.a(overlay);
            overlayAnim.a(1.0F);
            overlayAnim.a(new AccelerateDecelerateInterpolator());
            overlayAnim.a(300L);
            overlayAnim.c();
        } else {
            ViewCompat.a(guideView).a();
            // Without animation, both views are set fully opaque directly.
            guideView.setAlpha(1);
            overlay.setAlpha(1);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While a guide is up, back is always consumed: the guide handles it first, otherwise the
        // guide is hidden; false lets other handlers act.
        if (guideView != null) {
            if (guideView.handleBack()) {
                return true;
            }
            hideGuide();
            return true;
        }
        return false;
    }

    public void hideGuide() {
        if (guideView == null) {
            return;
        }

        // guideView is nulled before the fade, so a second hideGuide returns early and back
        // presses stop being consumed.
        final GuideView view = guideView;
        guideView = null;

        ViewPropertyAnimatorCompat anim = ViewCompat.a(view);
        anim.a(0.0F);
        anim.a(300L);
        anim.a(new AccelerateInterpolator());
        anim.a(new RemoveGuideListener(this, view));
        anim.c();

        ViewPropertyAnimatorCompat overlayAnim = ViewCompat.a(overlay);
        overlayAnim.a(0.0F);
        overlayAnim.a(300L);
        overlayAnim.a(new AccelerateInterpolator());
        overlayAnim.c();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an attached guide that is not being hidden is rebuilt, with animate false.
        if (guideView != null && guideView.getParent() != null) {
            showGuide(false);
        }
    }

    public interface GuideGestureListener {
        void onGuideDismissed();
    }
}
