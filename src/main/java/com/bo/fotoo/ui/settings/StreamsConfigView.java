/*
 * Wraps a StreamsView inflated from its own layout and passes each source toggle straight through
 * to it, so callers read and set per-source on/off state without touching the inner view. The
 * getters report the inner rows' selected state under "enabled" names. The setters, icon tint,
 * quota flag and click listener are forwarded unchanged. Both constructors inflate and bind before
 * returning, so every accessor works right after construction.
 */
package com.bo.fotoo.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bo.fotoo.R;

public class StreamsConfigView extends FrameLayout {
    public StreamsConfigView(Context context) {
        super(context);
        init();
    }

    private StreamsView streamsView;

    private void init() {
        // Inflating with this view as root attaches the layout's views as children, which is what
        // lets findViewById in bindViews find the inner view.
        inflate(getContext(), R.layout.streams_config_view, this);
        bindViews();
    }

    /**
     * Public and repeatable: calling it again only repeats the lookup and reassigns the same inner
     * view.
     */
    public void bindViews() {
        streamsView = findViewById(R.id.streams_view);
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

    public void setIconTintColorStateList(ColorStateList stateList) {
        streamsView.setIconTintColorStateList(stateList);
    }

    public void setLanEnabled(boolean enabled) {
        streamsView.setLanEnabled(enabled);
    }

    public void setOnInteractListener(StreamsView.InteractListener listener) {
        streamsView.setOnInteractListener(listener);
    }

    public void setOneDriveEnabled(boolean enabled) {
        streamsView.setOneDriveEnabled(enabled);
    }

    /**
     * Used when the view is inflated from XML; it runs the same init as the single-argument
     * constructor.
     */
    public StreamsConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
