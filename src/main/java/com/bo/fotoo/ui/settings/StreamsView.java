/*
 * Shows six source rows (gallery, Dropbox, Google Drive, Google Photos, OneDrive, LAN) inside a
 * flow layout and keeps each source's on/off value in its row's selected state. Setters mark a row
 * selected and dim its icon to 30% alpha when off; getters read the selected flag back. Tapping a
 * row does not change its state: onClick only tells the InteractListener which row was hit, so the
 * listener must call the matching setter to toggle it. Every row starts off after inflation, and
 * the Google Photos row also has a warning icon shown only while the quota flag is set.
 */
package com.bo.fotoo.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bo.fotoo.ui.widgets.TintStateImageView;

import app.home.dialogs.FlowLayout;
import com.bo.fotoo.R;

public class StreamsView extends FlowLayout implements View.OnClickListener {
    private View dropboxRow;

    private TintStateImageView dropboxIcon;

    private TextView dropboxLabel;

    private View galleryRow;

    private TintStateImageView galleryIcon;

    private TextView galleryLabel;

    /**
     * Null until setOnInteractListener is called; while it is null, taps are dropped.
     */
    private InteractListener listener;

    /**
     * One callback per row; each fires once per tap and carries no value, so the receiver reads
     * the current state through the matching getter.
     */
    public interface InteractListener {
        void onDropboxClicked();
        void onGalleryClicked();
        void onGoogleDriveClicked();
        void onGooglePhotosClicked();
        void onLanClicked();
        void onOneDriveClicked();
    }

    private View googleDriveRow;

    private TintStateImageView googleDriveIcon;

    private TextView googleDriveLabel;

    private View googlePhotosRow;

    private TintStateImageView googlePhotosIcon;

    private TextView googlePhotosLabel;

    /**
     * Separate from the Google Photos row's own icon; only its visibility ever changes, never its
     * alpha or tint.
     */
    private ImageView quotaWarningIcon;

    private View oneDriveRow;

    private TintStateImageView oneDriveIcon;

    private TextView oneDriveLabel;

    private View lanRow;

    private TintStateImageView lanIcon;

    private TextView lanLabel;

    public StreamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating into this view must come before the lookups below, because findViewById only
        // searches views already attached.
        inflate(getContext(), R.layout.streams_view, this);
        setSpacing(R.dimen.streams_spacing);

        galleryRow = findViewById(R.id.gallery_row);
        galleryIcon = findViewById(R.id.gallery_icon);
        galleryLabel = findViewById(R.id.gallery_label);

        dropboxRow = findViewById(R.id.dropbox_row);
        dropboxIcon = findViewById(R.id.dropbox_icon);
        dropboxLabel = findViewById(R.id.dropbox_label);

        googleDriveRow = findViewById(R.id.google_drive_row);
        googleDriveIcon = findViewById(R.id.google_drive_icon);
        googleDriveLabel = findViewById(R.id.google_drive_label);

        googlePhotosRow = findViewById(R.id.google_photos_row);
        googlePhotosIcon = findViewById(R.id.google_photos_icon);
        googlePhotosLabel = findViewById(R.id.google_photos_label);
        quotaWarningIcon = findViewById(R.id.google_photos_quota_icon);

        oneDriveRow = findViewById(R.id.one_drive_row);
        oneDriveIcon = findViewById(R.id.one_drive_icon);
        oneDriveLabel = findViewById(R.id.one_drive_label);

        lanRow = findViewById(R.id.lan_row);
        lanIcon = findViewById(R.id.lan_icon);
        lanLabel = findViewById(R.id.lan_label);

        // All rows share this one listener, and onClick tells them apart by reference.
        galleryRow.setOnClickListener(this);
        dropboxRow.setOnClickListener(this);
        googleDriveRow.setOnClickListener(this);
        googlePhotosRow.setOnClickListener(this);
        oneDriveRow.setOnClickListener(this);
        lanRow.setOnClickListener(this);

        // Forces a known starting state, all six rows unselected with dimmed icons, whatever the
        // layout declares.
        setGalleryEnabled(false);
        setDropboxEnabled(false);
        setGoogleDriveEnabled(false);
        setGooglePhotosEnabled(false);
        setOneDriveEnabled(false);
        setLanEnabled(false);
    }

    public boolean isDropboxSelected() {
        return dropboxRow.isSelected();
    }

    public boolean isGallerySelected() {
        return galleryRow.isSelected();
    }

    public boolean isGoogleDriveSelected() {
        return googleDriveRow.isSelected();
    }

    public boolean isGooglePhotosSelected() {
        return googlePhotosRow.isSelected();
    }

    public boolean isLanSelected() {
        return lanRow.isSelected();
    }

    public boolean isOneDriveSelected() {
        return oneDriveRow.isSelected();
    }

    @Override
    public void onClick(View v) {
        // Reads the field once so the null check and the call use the same listener.
        InteractListener listener = this.listener;
        if (listener == null) {
            return;
        }
        // A view that matches none of the stored rows falls through every branch and triggers no
        // callback.
        if (v == galleryRow) {
            listener.onGalleryClicked();
        } else if (v == dropboxRow) {
            listener.onDropboxClicked();
        } else if (v == googleDriveRow) {
            listener.onGoogleDriveClicked();
        } else if (v == googlePhotosRow) {
            listener.onGooglePhotosClicked();
        } else if (v == oneDriveRow) {
            listener.onOneDriveClicked();
        } else if (v == lanRow) {
            listener.onLanClicked();
        }
    }

    public void setDropboxEnabled(boolean enabled) {
        // The selection holds the value and the alpha only shows it: setDropboxEnabled(false)
        // leaves the row unselected and its icon at 30% opacity.
        dropboxRow.setSelected(enabled);
        dropboxIcon.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setGalleryEnabled(boolean enabled) {
        galleryRow.setSelected(enabled);
        galleryIcon.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setGoogleDriveEnabled(boolean enabled) {
        googleDriveRow.setSelected(enabled);
        googleDriveIcon.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setGooglePhotosEnabled(boolean enabled) {
        googlePhotosRow.setSelected(enabled);
        googlePhotosIcon.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setGooglePhotosQuotaExhausted(boolean exhausted) {
        // GONE, unlike INVISIBLE, removes the icon from layout, so it takes no space while hidden.
        quotaWarningIcon.setVisibility(exhausted ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies one state list to all six source icons; the quota warning icon is left out.
     */
    public void setIconTintColorStateList(ColorStateList stateList) {
        galleryIcon.setTintColorStateList(stateList);
        dropboxIcon.setTintColorStateList(stateList);
        googleDriveIcon.setTintColorStateList(stateList);
        googlePhotosIcon.setTintColorStateList(stateList);
        oneDriveIcon.setTintColorStateList(stateList);
        lanIcon.setTintColorStateList(stateList);
    }

    public void setLanEnabled(boolean enabled) {
        lanRow.setSelected(enabled);
        lanIcon.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setOnInteractListener(InteractListener listener) {
        this.listener = listener;
    }

    public void setOneDriveEnabled(boolean enabled) {
        oneDriveRow.setSelected(enabled);
        oneDriveIcon.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Applies one state list to all six labels; the color each shows follows that label's own view
     * state.
     */
    public void setTextColorStateList(ColorStateList stateList) {
        galleryLabel.setTextColor(stateList);
        dropboxLabel.setTextColor(stateList);
        googleDriveLabel.setTextColor(stateList);
        googlePhotosLabel.setTextColor(stateList);
        oneDriveLabel.setTextColor(stateList);
        lanLabel.setTextColor(stateList);
    }
}
