/*
 * Runs the first-launch guide that asks the user to pick a photo source. showGuide inflates the
 * guide once into the bound container, starts the GravView and staggers the title and option rows
 * into view; each option click opens that source's setup dialog with this presenter as its dismiss
 * listener. On dismiss, once AppSettings reports a photo source, startHintAnimation slides every
 * row out to the left, and the last row's animation gets a GuideHideListener. The started flag
 * links these steps: showGuide and startHintAnimation each animate only while it is false and then
 * set it, onClick ignores clicks while it is true, and resetStarted or releaseViews clear it.
 */
package com.bo.fotoo.ui.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.common.Dimens;
import com.bo.fotoo.common.PermissionUtils;
import com.bo.fotoo.core.BasePresenter;
import com.bo.fotoo.core.sources.dropbox.DropboxSourceDialog;
import com.bo.fotoo.core.sources.gallery.GallerySourceDialog;
import com.bo.fotoo.core.sources.googledrive.GoogleDriveSourceDialog;
import com.bo.fotoo.core.sources.googlephotos.GooglePhotosSourceDialog;
import com.bo.fotoo.core.sources.lan.LanSourceDialog;
import com.bo.fotoo.core.sources.onedrive.OneDriveSourceDialog;
import com.bo.fotoo.core.sources.picasa.PicasaSourceDialog;
import com.bo.fotoo.data.AppSettings;
import com.bo.fotoo.ui.widgets.grav.GravView;

import java.util.ArrayList;
import java.util.List;

public class GuideSelectSourcePresenter extends BasePresenter implements
        View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Start value of the hint animator's sweep. Starting below index 0 makes option 0 wait until
     * the value passes 0, which leaves the first step of the sweep to the title; the title is sent
     * out on the first update.
     */
    private static final float TITLE_STEP = -1;


    /**
     * Option rows in display order. The last entry decides which animation gets the show or hide
     * listener. The list is null after releaseViews.
     */
    private List<View> optionViews;
    private TextView titleView;
    /**
     * Parent the guide is added to. ButterKnife binds it from the activity's layout_fit_system
     * view, so it is package-visible rather than private for the generated binder to set it.
     */
    FrameLayout mContainer;
    private GravView gravView;

    /**
     * True from the start of a show or hint animation until resetStarted or releaseViews clears
     * it. While it is true, clicks are ignored and neither animation starts again.
     */
    private boolean started;
    private OnFinishedListener listener;

    /**
     * The context must be an Activity: it is cast here for binding and later for permission
     * requests and several dialogs.
     */
    public GuideSelectSourcePresenter(Context context) {
        super(context);
        ButterKnife.bind(this, (Activity) context);
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Inflated lazily by showGuide and dropped by releaseViews, so a later showGuide inflates a
     * fresh copy.
     */
    private View guideView;

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Fades the whole guide to transparent over one second. What happens at the end is left to
     * GuideFadeOutListener.
     */
    public void hideGuide() {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(guideView);
        animator.alpha(0.0f);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setListener(new GuideFadeOutListener(this));
        animator.start();
    }

    /**
     * Stops the GravView, detaches the guide and drops the view references before calling
     * onFinished, so the listener sees the guide already gone. Afterwards startHintAnimation
     * returns early because guideView is null, and showGuide inflates anew.
     */
    public void releaseViews() {
        started = false;
        gravView.stop();
        mContainer.removeView(guideView);
        titleView = null;
        optionViews = null;
        guideView = null;
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Inflation and click wiring happen only on the first call after construction or releaseViews.
     * Later calls just re-attach the view if needed and restart the GravView.
     */
    public void showGuide() {
        if (guideView == null) {
            guideView = LayoutInflater.from(getContext()).inflate(
                    R.layout.ft_view_guide_select_source, null);
            titleView = (TextView) guideView.findViewById(R.id.guide_title);
            gravView = (GravView) guideView.findViewById(R.id.guide_grav);
            // Auto start is off, so the GravView runs only between the explicit start calls here
            // and in onDismiss and the pause or stop calls in onClick.
            gravView.setEnableAutoStart(false);

            guideView.findViewById(R.id.ll_options);

            optionViews = new ArrayList<>();

            View galleryOption = guideView.findViewById(R.id.layout_gallery);
            View dropboxOption = guideView.findViewById(R.id.layout_dropbox);
            View driveOption = guideView
                    .findViewById(R.id.layout_google_drive);
            View googlePhotoOption = guideView
                    .findViewById(R.id.layout_google_photos);
            View picasaOption = guideView.findViewById(R.id.layout_picasa);
            // The Picasa row is hidden but stays wired and in optionViews. It still counts in the
            // stagger delays and in the hint sweep's indices.
            picasaOption.setVisibility(View.GONE);
            View oneDriveOption = guideView.findViewById(R.id.layout_one_drive);
            View lanOption = guideView.findViewById(R.id.layout_lan);


            galleryOption.setOnClickListener(this);
            dropboxOption.setOnClickListener(this);
            driveOption.setOnClickListener(this);
            googlePhotoOption.setOnClickListener(this);
            picasaOption.setOnClickListener(this);
            oneDriveOption.setOnClickListener(this);
            lanOption.setOnClickListener(this);


            // The order here is the order of the entrance stagger and of the hint sweep. The last
            // entry, LAN, carries the end listeners.
            optionViews.add(galleryOption);

            optionViews.add(dropboxOption);
            optionViews.add(driveOption);

            optionViews.add(googlePhotoOption);

            optionViews.add(picasaOption);
            optionViews.add(oneDriveOption);
            optionViews.add(lanOption);

        }

        // A detached guide is added again; an attached one is left in place so it is not added
        // twice.
        if (guideView.getParent() == null) {
            mContainer.addView(guideView);
        }
        gravView.start();

        // Only the first showGuide since the flag was cleared replays the entrance; repeated calls
        // keep the current layout.
        if (started) {
            return;
        }

        started = true;
        // Title first, then each option 100 ms after the previous one
        long delay = 100;
        // Worked timing: the title starts at 100 ms, then gallery at 200, Dropbox at 300, and so
        // on up to LAN at 800 ms. Each takes 500 ms, so the last row lands at 1300 ms.
        animateOptionIn(titleView, (int) delay);
        delay += 100;
        for (View v : optionViews) {
            animateOptionIn(v, (int) delay);
            delay += 100;
        }
    }

    public void resetStarted() {
        started = false;
    }

    /**
     * Puts the view at alpha 0, shifted up by Dimens.slideDistance, then fades it in and slides it
     * down to rest. translationX is zeroed because a hint sweep may have left the view pushed off
     * to the left.
     */
    private void animateOptionIn(View v, int delay) {
        v.setAlpha(0);
        v.setTranslationX(0);
        v.setTranslationY(-Dimens.slideDistance);

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(v);
        animator.setStartDelay(delay);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.alpha(1);
        animator.translationY(0);
        // Only the last option's entrance gets GuideShowListener, so it fires once when the whole
        // stagger has finished. The title never matches this check.
        if (v == optionViews.get(optionViews.size() - 1)) {
            animator.setListener(new GuideShowListener(this));
        }
        animator.start();
    }

    /**
     * Fades the view out while sliding it left by its right edge, which puts its right side at the
     * parent's left edge. Example: a row whose right edge is at 600 px moves to translationX -600.
     */
    private void animateOptionOut(View v, int delay, int duration) {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(v);
        animator.setStartDelay(delay);
        animator.translationX(-v.getRight());
        animator.alpha(0);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Uses the same last-option test as the entrance, so GuideHideListener runs once, after
        // the final row leaves.
        if (v == optionViews.get(optionViews.size() - 1)) {
            animator.setListener(new GuideHideListener(this));
        }
        animator.start();
    }

    /**
     * Sweeps the title and then each option off screen one by one after a one-second pause. It
     * returns early when the guide has been released or the started flag is already set.
     */
    private void startHintAnimation() {
        if (guideView == null) {
            return;
        }
        if (started) {
            return;
        }
        started = true;
        final long delay = 1000;
        final long duration = 800;
        // The animated value runs from -1 to the option count over 800 ms, and option i starts
        // leaving once the value passes i. With seven options and a value of 3.2, options 0 to 3
        // have been sent out and 4 to 6 are still waiting.
        ValueAnimator animator = ValueAnimator.ofFloat(TITLE_STEP,
                optionViews.size());
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-run listener state: whether the title has gone, and the highest option index
            // already sent out, so that each view is animated out only once.
            private boolean titleShown = false;
            private int lastAnimatedIndex = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Later views slide out faster
                int durationCurrent = (int) (duration - animation
                        .getAnimatedFraction() * 500);
                if (!titleShown) {
                    titleShown = true;
                    animateOptionOut(titleView, 0, durationCurrent);
                }

                Float value = (Float) animation.getAnimatedValue();
                int count = optionViews.size();
                // Scanning on from the last sent index lets several options leave in one frame if
                // the value jumped past more than one index.
                for (int i = lastAnimatedIndex + 1; i < count; i++) {
                    if (value > i) {
                        View v = optionViews.get(i);
                        animateOptionOut(v, 0, durationCurrent);
                        lastAnimatedIndex = i;
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks while the guide is animating
        if (started) {
            return;
        }
        // Each source dialog is built with true as its second argument and this presenter as its
        // dismiss listener, so onDismiss runs whichever source was picked. The GravView is paused
        // while a dialog is up and stopped for Dropbox; for the gallery this happens only once
        // permission is held.
        switch (v.getId()) {
            case R.id.layout_gallery:
                // Without storage read permission the gallery dialog is deferred. The request uses
                // code 24977, and onRequestPermissionsResult opens the dialog once that request is
                // granted.
                if (!PermissionUtils.hasReadStoragePermission(getContext())) {
                    PermissionUtils.requestReadStoragePermission((Activity) getContext(),
                            24977,
                            R.string.rationale_read_external_storage);
                } else {
                    GallerySourceDialog galleryDialog = new GallerySourceDialog(getContext(), true);
                    galleryDialog.setOnDismissListener(this);
                    galleryDialog.show();
                    gravView.pause();
                }
                break;
            case R.id.layout_google_photos:
                GooglePhotosSourceDialog googlePhotosDialog = new GooglePhotosSourceDialog((Activity) getContext(), true);
                googlePhotosDialog.setOnDismissListener(this);
                googlePhotosDialog.show();
                gravView.pause();
                break;
            case R.id.layout_google_drive:
                GoogleDriveSourceDialog driveDialog = new GoogleDriveSourceDialog((Activity) getContext(), true);
                driveDialog.setOnDismissListener(this);
                driveDialog.show();
                gravView.pause();
                break;
            case R.id.layout_dropbox:
                DropboxSourceDialog dropboxDialog = new DropboxSourceDialog(getContext(), true);
                dropboxDialog.setOnDismissListener(this);
                dropboxDialog.show();
                gravView.stop();
                break;
            case R.id.layout_picasa:
                PicasaSourceDialog picasaDialog = new PicasaSourceDialog((Activity) getContext(), true);
                picasaDialog.setOnDismissListener(this);
                picasaDialog.show();
                gravView.pause();
                break;
            case R.id.layout_one_drive:
                OneDriveSourceDialog oneDriveDialog = new OneDriveSourceDialog(getContext(), true);
                oneDriveDialog.setOnDismissListener(this);
                oneDriveDialog.show();
                gravView.pause();
                break;
            case R.id.layout_lan:
                LanSourceDialog lanDialog = new LanSourceDialog(getContext(), true);
                lanDialog.setOnDismissListener(this);
                lanDialog.show();
                gravView.pause();
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the GravView after any source dialog closes. The hint sweep runs only once
     * AppSettings reports a photo source, so dismissing without choosing one leaves the guide in
     * place.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // gravView is assigned only by showGuide, so it is null if no guide has been shown yet.
        if (gravView != null) {
            gravView.start();
        }

        if (AppSettings.getInstance().hasPhotoSource()) {
            startHintAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                              String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Matches the request code used for the gallery permission in onClick. Any other code, or
        // a denial, falls through after the superclass has handled it.
        if (requestCode == 24977
                && PermissionUtils.isPermissionGranted((Activity) getContext(), permissions, grantResults)) {
            GallerySourceDialog dialog = new GallerySourceDialog(getContext(), true);
            dialog.setOnDismissListener(this);
            dialog.show();
        }
    }
}
