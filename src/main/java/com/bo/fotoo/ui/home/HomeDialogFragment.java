/*
 * Fragment that hosts the source-selection dialog. The base fragment's createFullScreenDialog hook
 * is sealed here and routes to createDialog with the stored listener, and subclasses may override
 * createDialog to build a different dialog. The listener is handed over only when the dialog is
 * created, so setDialogListener has to come before that. Configuration changes are passed on to
 * the dialog while it exists.
 */
package com.bo.fotoo.ui.home;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;

import ui.dialog.FullScreenDialogFragment;

public class HomeDialogFragment extends FullScreenDialogFragment {

  private SelectSourceDialog.OnSourceSelectedListener dialogListener;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Overrides of createDialog need to return a SelectSourceDialog or a subclass of it, since the
    // dialog is cast to that type here.
    SelectSourceDialog dialog = (SelectSourceDialog) getDialog();
    if (dialog != null) {
      dialog.onConfigurationChanged(newConfig);
    }
  }

  @Override
  protected final Dialog createFullScreenDialog(Bundle savedState, boolean useFullScreen) {
    return createDialog(savedState, dialogListener, useFullScreen);
  }

  protected Dialog createDialog(Bundle savedState,
                                SelectSourceDialog.OnSourceSelectedListener listener,
                                boolean useFullScreen) {
    return new SelectSourceDialog(requireContext(), listener, useFullScreen);
  }

  public void setDialogListener(SelectSourceDialog.OnSourceSelectedListener listener) {
    this.dialogListener = listener;
  }
}
