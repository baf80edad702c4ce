/*
 * Combines a StreamsView of photo-source toggles with a NativeExpressAdView, both inflated from
 * one layout, and passes every stream getter and setter straight through to the StreamsView. The
 * ad side keeps two flags: adLoaded, set from the ad listener, and premium, set by setPremium.
 * Once an ad has loaded, loadAd schedules showAdRunnable to reveal it three seconds later; before
 * that, loadAd requests an ad. hideAd hides the ad and cancels any pending reveal. When premium is
 * set, no ad is requested and a visible ad is hidden.
 */
package com.bo.fotoo.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bo.fotoo.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class StreamsAdsView extends FrameLayout {

    private StreamsView streamsView;
    private NativeExpressAdView adView;
    private boolean adLoaded;
    private boolean premium;

    public StreamsAdsView(Context context) {
        super(context);
        initView();
    }

    public StreamsAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamsAdsView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors end here. Inflation must come before findViews, because the children
     * it looks up exist only after the layout is inflated into this frame.
     */
    private void initView() {
        inflate(getContext(), R.layout.ft_view_control_wall_streams_ads, this);
        findViews();
    }

    public void findViews() {
        LinearLayout llContentContainer = (LinearLayout) findViewById(
                R.id.ll_content_container);
        streamsView = (StreamsView) findViewById(R.id.fbl_streams_container);
        adView = (NativeExpressAdView) findViewById(R.id.native_ads_view);

        // Starting false makes the first loadAd send an ad request instead of scheduling a reveal.
        adLoaded = false;
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void d() {
                super.d();
                adLoaded = true;
                // Show the ad only if not premium and this view is visible
                if (!premium && getVisibility() == VISIBLE) {
                    adView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void e() {
                super.e();
            }
        });
    }

    public void hideAd() {
        adView.setVisibility(GONE);
        // Removing the runnable stops a reveal that loadAd posted from undoing this hide during
        // its three-second delay.
        removeCallbacks(showAdRunnable);
    }

    public boolean isDropboxEnabled() {
        return streamsView.isDropboxSelected();
    }

    public boolean isGalleryEnabled() {
        return streamsView.isGallerySelected();
    }

    public boolean isGoogleDriveEnabled() {
        return streamsView.isGoogleDriveSelected();
    }

    public boolean isGooglePhotosEnabled() {
        return streamsView.isGooglePhotosSelected();
    }

    public boolean isLanEnabled() {
        return streamsView.isLanSelected();
    }

    public boolean isOneDriveEnabled() {
        return streamsView.isOneDriveSelected();
    }

    public boolean isPicasaEnabled() {
        return streamsView.isPicasaEnabled();
    }

    public void pauseAd() {
        adView.a();
    }

    public void resumeAd() {
        adView.b();
    }

    /**
     * Does nothing when premium. For example, once the listener has set adLoaded, a call posts
     * showAdRunnable to run 3 * 1000 = 3000 ms later. Before that, a call builds and sends a
     * default AdRequest.
     */
    public void loadAd() {
        if (!premium) {
            if (adLoaded) {
                postDelayed(showAdRunnable, 3 * 1000);
            } else {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adView.loadAd(adRequestBuilder.build());
            }
        }
    }

    public void destroyAd() {
        adView.c();
    }

    public void setDropboxEnabled(boolean enabled) {
        streamsView.setDropboxEnabled(enabled);
    }

    public void setGalleryEnabled(boolean enabled) {
        streamsView.setGalleryEnabled(enabled);
    }

    public void setGoogleDriveEnabled(boolean enabled) {
        streamsView.setGoogleDriveEnabled(enabled);
    }

    public void setGooglePhotosEnabled(boolean enabled) {
        streamsView.setGooglePhotosEnabled(enabled);
    }

    public void setGooglePhotosQuotaExhausted(boolean exhausted) {
        streamsView.setGooglePhotosQuotaExhausted(exhausted);
    }

    public void setIconTintColorStateList(ColorStateList colorStateList) {
        streamsView.setIconTintColorStateList(colorStateList);
    }

    public void setLanEnabled(boolean enabled) {
        streamsView.setLanEnabled(enabled);
    }

    public void setOnInteractListener(StreamsView.InteractListener onInteractListener) {
        streamsView.setOnInteractListener(onInteractListener);
    }

    public void setOneDriveEnabled(boolean enabled) {
        streamsView.setOneDriveEnabled(enabled);
    }

    public void setPicasaEnabled(boolean enabled) {
        streamsView.setPicasaEnabled(enabled);
    }

    /**
     * Turning premium on hides a visible ad. Turning it off requests a fresh ad whenever the ad is
     * not visible, whatever adLoaded says.
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
        if (premium) {
            if (adView.getVisibility() == VISIBLE) {
                adView.setVisibility(GONE);
            }
        } else {
            if (adView.getVisibility() != VISIBLE) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adView.loadAd(adRequestBuilder.build());
            }
        }
    }

    /**
     * Posted with a delay by loadAd and removed again by hideAd.
     */
    private final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            adView.setVisibility(VISIBLE);
        }
    };
}
