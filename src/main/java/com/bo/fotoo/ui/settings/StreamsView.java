package com.bo.fotoo.ui.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bo.fotoo.ui.widgets.TintStateImageView;

import app.home.dialogs.FlowLayout;
import app.crash.DimenRes;
import app.crash.IdRes;
import res.LayoutRes;

/**
 * Flow layout of six stream rows. A row's selected flag is the only stored "enabled" state for its
 * stream. A click never toggles a row; it is only reported to the listener, which must call the
 * matching setter.
 */
public class StreamsView extends FlowLayout implements View.OnClickListener {
    private View dropboxRow;

    private TintStateImageView dropboxIcon;

    private TextView dropboxLabel;

    private View galleryRow;

    private TintStateImageView galleryIcon;

    private TextView galleryLabel;

    private InteractListener listener;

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
        inflate(getContext(), LayoutRes.streams_view, this);
        // Spacing is set before the rows are looked up, so the flow layout spaces them from the
        // first layout pass.
        setSpacing(DimenRes.streams_spacing);

        galleryRow = findViewById(IdRes.gallery_row);
        galleryIcon = (TintStateImageView) findViewById(IdRes.gallery_icon);
        galleryLabel = (TextView) findViewById(IdRes.gallery_label);

        dropboxRow = findViewById(IdRes.dropbox_row);
        dropboxIcon = (TintStateImageView) findViewById(IdRes.dropbox_icon);
        dropboxLabel = (TextView) findViewById(IdRes.dropbox_label);

        googleDriveRow = findViewById(IdRes.google_drive_row);
        googleDriveIcon = (TintStateImageView) findViewById(IdRes.google_drive_icon);
        googleDriveLabel = (TextView) findViewById(IdRes.google_drive_label);

        googlePhotosRow = findViewById(IdRes.google_photos_row);
        googlePhotosIcon = (TintStateImageView) findViewById(IdRes.google_photos_icon);
        googlePhotosLabel = (TextView) findViewById(IdRes.google_photos_label);
        quotaWarningIcon = (ImageView) findViewById(IdRes.google_photos_quota_icon);

        oneDriveRow = findViewById(IdRes.one_drive_row);
        oneDriveIcon = (TintStateImageView) findViewById(IdRes.one_drive_icon);
        oneDriveLabel = (TextView) findViewById(IdRes.one_drive_label);

        lanRow = findViewById(IdRes.lan_row);
        lanIcon = (TintStateImageView) findViewById(IdRes.lan_icon);
        lanLabel = (TextView) findViewById(IdRes.lan_label);

        // All six rows share this view as their click handler. onClick tells them apart by
        // reference, so each row field must stay bound to its own row.
        galleryRow.setOnClickListener(this);
        dropboxRow.setOnClickListener(this);
        googleDriveRow.setOnClickListener(this);
        googlePhotosRow.setOnClickListener(this);
        oneDriveRow.setOnClickListener(this);
        lanRow.setOnClickListener(this);

        // Every stream starts disabled: its row is unselected and its icon is at 0.3 alpha until
        // the owner sets the real state.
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
        // Read once, so the null check and the call below use the same listener even if it is
        // replaced meanwhile. With no listener set, clicks are dropped.
        InteractListener listener = this.listener;
        if (listener == null) {
            return;
        }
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

    /**
     * Selection and icon alpha always change together: alpha 1 when enabled, 0.3 when disabled.
     * The other stream setters keep the same pairing.
     */
    public void setDropboxEnabled(boolean enabled) {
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

    /**
     * GONE rather than INVISIBLE, so the hidden warning icon takes no space in the row.
     */
    public void setGooglePhotosQuotaExhausted(boolean exhausted) {
        quotaWarningIcon.setVisibility(exhausted ? View.VISIBLE : View.GONE);
    }

    /**
     * The same ColorStateList instance is applied to all six icons.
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
     * Like the icon tint, one ColorStateList is shared by all six labels.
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
