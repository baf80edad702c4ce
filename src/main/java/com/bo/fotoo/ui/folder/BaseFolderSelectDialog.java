/*
 * Hosts a subclass-supplied folder selection view inside a dialog and sizes it from the screen
 * height when the dialog is created and again on configuration changes. Back presses go to the
 * view first and close the dialog only when the view does not consume them. The dismiss control
 * bound in the layout closes the dialog directly.
 */
package com.bo.fotoo.ui.folder;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;

public  abstract class    BaseFolderSelectDialog extends BaseDialog {

    protected BaseFolderSelectView folderView;

    FrameLayout flContainer;

    public BaseFolderSelectDialog(Context context, boolean wallpaperFlow) {
        super(context, wallpaperFlow);
        getClass().getSimpleName();
    }

    // Sizes the folder view to 70% of the screen height.
    private void adjustHeight() {
        if (folderView == null) return;
        // For example, a display 1920 pixels tall gives 1344; the cast drops any fraction.
        int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7d);
        folderView.setMinimumHeight(height);
        folderView.getLayoutParams().height = height;
        folderView.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The height is computed again here because the display height can differ after a change
        // such as rotation.
        adjustHeight();
    }

    abstract protected BaseFolderSelectView createView();

    @Override
    public void onBackPressed() {
        if (folderView != null && folderView.handleBackPressed()) return;
        super.onBackPressed();
    }

    protected void onClickDismiss() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.ft_dialog_folder_select);
        // Binding must follow setContentView so that flContainer can be found, and must come
        // before createView so the container exists before addView.
        ButterKnife.bind(this);
        folderView = createView();
        if (folderView != null) {
            flContainer.addView(folderView);
            // This runs after addView, which gives the view layout params, so adjustHeight has
            // params whose height it can set. A null view skips both steps.
            adjustHeight();
        }
    }
}
