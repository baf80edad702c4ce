/*
 * Shows a dialog with a scrolling list of options, plus a progress bar, an empty-state text and a
 * dismiss button. The adapter and the three visibility flags may be set before onCreate. They are
 * kept in fields and applied to the views once onCreate has inflated the layout and bound the
 * views. Setters called after that update the views directly.
 */
package com.bo.fotoo.ui.widgets.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;
import com.bo.fotoo.ui.widgets.FTBoundedFrameLayout;

public class OptionsDialog extends BaseDialog {

    protected RecyclerView listView;
    protected ContentLoadingProgressBar progressBar;
    protected TextView tvEmpty;
    protected View dividerDismiss;
    protected TextView tvBtnDismiss;

    protected final LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;

    private boolean progressVisible;
    private boolean emptyVisible;
    private boolean dismissVisible;

    public OptionsDialog(Context context, boolean isCancelable) {
        super(context, isCancelable);

        layoutManager = new LinearLayoutManager(context);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;

        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * The divider and the button share one flag. The null checks let the call come before
     * onCreate, when the views are not bound yet.
     */
    public void setDismissVisible(boolean visible) {
        dismissVisible = visible;

        if (dividerDismiss != null) {
            dividerDismiss.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (tvBtnDismiss != null) {
            tvBtnDismiss.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onDismissClick(View view) {
        dismiss();
    }

    public void setEmptyVisible(boolean visible) {
        emptyVisible = visible;

        if (tvEmpty != null) {
            tvEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressVisible(boolean visible) {
        progressVisible = visible;

        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ft_dialog_options);
        ButterKnife.bind(this);

        // Limit the list to 70% of the screen height.
        FTBoundedFrameLayout parent = (FTBoundedFrameLayout) listView.getParent();
        // For example, a display 1920 pixels high gives a maximum of 1344 pixels. The cast needs
        // the list's parent in the layout to be an FTBoundedFrameLayout.
        parent.setMaxHeight((int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7));

        listView.setLayoutManager(layoutManager);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        tvBtnDismiss.setOnClickListener(new DismissClickListener(this));

        // Replays the stored flags so that choices made before the views existed take effect.
        setDismissVisible(dismissVisible);
        setEmptyVisible(emptyVisible);
        setProgressVisible(progressVisible);
    }
}
