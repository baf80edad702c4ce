/*
 * Full-screen dialog shell that places a subclass-supplied file list inside a frame with two
 * buttons. onCreate inflates the frame, asks createContentView for the list, and wires the list's
 * select-mode changes to swap which button shows. Confirm asks the list to report its selected
 * files, close dismisses the dialog, and back is offered to the list first. The list's height is
 * reapplied on creation and on every configuration change.
 */
package com.bo.fotoo.ui.file;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import app.ui.binding.FrameTwoTextBinding;

import ui.dialog.FullScreenDialog;

public abstract class FileSelectionDialog extends FullScreenDialog {
  protected final String tag = getClass().getSimpleName();

  protected FileListView contentView;
  private FrameTwoTextBinding binding;

  protected abstract FileListView createContentView();

  public FileSelectionDialog(Context context, boolean useFullScreen) {
    super(context, useFullScreen);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = FrameTwoTextBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // createContentView may return null. The dialog then shows only the buttons, and every later
    // use of contentView checks for null first.
    contentView = createContentView();
    if (contentView != null) {
      contentView.setOnSelectModeChangeListener(this::updateSelectMode);
      binding.frameLayout.addView(contentView);
      // The height is set after addView because addView gives the list layout params, which
      // updateContentHeight then edits.
      updateContentHeight();
    }

    binding.secondText.setOnClickListener(this::onConfirmClick);
    binding.firstText.setOnClickListener(this::onCloseClick);
  }

  // The content takes 70% of the screen height.
  private void updateContentHeight() {
    // For example, a 1920 px tall display gives 1344 px. Setting both the minimum height and the
    // params height pins the list to that size.
    double height = getContext().getResources().getDisplayMetrics().heightPixels * 0.7;
    contentView.setMinimumHeight((int) height);
    contentView.getLayoutParams().height = (int) height;
    contentView.requestLayout();
  }

  private void updateSelectMode(boolean selectMode) {
    // In select mode only the confirm button (secondText) shows; otherwise only the close button
    // (firstText) shows.
    if (selectMode) {
      binding.secondText.setVisibility(View.VISIBLE);
      binding.firstText.setVisibility(View.GONE);
    }
    else {
      binding.secondText.setVisibility(View.GONE);
      binding.firstText.setVisibility(View.VISIBLE);
    }
  }

  private void onConfirmClick(View button) {
    if (contentView != null) {
      // The list reports its own selection; the dialog does not read the files itself.
      contentView.notifyFilesSelected();
    }
  }

  private void onCloseClick(View button) {
    dismiss();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    if (contentView != null) {
      updateContentHeight();
    }
  }

  @Override
  public void onBackPressed() {
    // The list gets the first chance at back, and the dialog handles back only when the list
    // returns false.
    if (contentView != null && contentView.onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }
}
