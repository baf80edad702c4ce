/*
 * Wraps a file-selection view in a dialog and routes the dialog's events to it. onCreate binds the
 * layout, asks the subclass for the view, hooks a select-mode listener onto it, adds it to the
 * container and sizes it. Later handlers check selectView for null because a subclass may return
 * none. Back presses reach the dialog only when the view does not use them. Done forwards to
 * confirmSelection and Dismiss closes the dialog.
 */
package com.bo.fotoo.ui.file;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;

public abstract class BaseFileSelectDialog extends BaseDialog {
    protected BaseFileSelectView selectView;
    FrameLayout flContainer;
    TextView tvBtnDone;
    TextView tvBtnDismiss;

    public BaseFileSelectDialog(Context context, boolean fullscreen) {
        super(context, fullscreen);
        getClass().getSimpleName();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (selectView != null) {
            updateHeight();
        }
    }

    /**
     * Called once from onCreate. A null result leaves the container empty, and back presses then
     * go straight to the dialog.
     */
    protected abstract BaseFileSelectView createSelectView();

    @Override
    public void onBackPressed() {
        if (selectView != null && selectView.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    protected void onClickDone() {
        if (selectView != null) {
            selectView.confirmSelection();
        }
    }

    protected void onClickDismiss() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_file_select);
        ButterKnife.bind(this);
        selectView = createSelectView();
        if (selectView != null) {
            selectView.setOnSelectModeChangeListener(new SelectModeListener(this));

            flContainer.addView(selectView);
            updateHeight();
        }
    }

    /**
     * Shows exactly one footer button: true shows Done and hides Dismiss, false does the reverse.
     */
    public void setDoneMode(boolean isDone) {
        if (isDone) {
            tvBtnDone.setVisibility(View.VISIBLE);
            tvBtnDismiss.setVisibility(View.GONE);
        } else {
            tvBtnDone.setVisibility(View.GONE);
            tvBtnDismiss.setVisibility(View.VISIBLE);
        }
    }

    // the list takes 70% of the screen height
    private void updateHeight() {
        Resources res = getContext().getResources();
        // For example, a display 1920 pixels high gives 1344; the cast drops any fraction.
        int height = (int)(res.getDisplayMetrics().heightPixels * 0.7);
        selectView.setMinimumHeight(height);
        // getLayoutParams is non-null here because the view was added to the container before any
        // call can reach this method.
        selectView.getLayoutParams().height = height;
        selectView.requestLayout();
    }
}
