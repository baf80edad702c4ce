/*
 * Dialog offering three lock choices plus a dismiss button. Each choice reports its type constant
 * to the optional listener and then dismisses; the dismiss button only dismisses.
 */
package com.bo.fotoo.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;

public class LockOptionsDialog extends BaseDialog {
    /**
     * These are the lock types LockAlertPresenter switches on: 1 and 2 open an entry dialog, 3
     * unlocks directly.
     */
    public static final int LOCK_TYPE_PIN = 1;
    public static final int LOCK_TYPE_PASSWORD = 2;
    public static final int LOCK_TYPE_NONE = 3;

    public interface LockOptionsListener {
        /**
         * @param type {@link #LOCK_TYPE_NONE}, {@link #LOCK_TYPE_PIN}
         *             or {@link #LOCK_TYPE_PASSWORD}
         */
        void onOptionChosen(int type);
    }

    /**
     * Bound by ButterKnife in onCreate, so it is null before the dialog is created.
     */
    protected LinearLayout mRoot;

    private final LockOptionsListener optionListener;

    public LockOptionsDialog(Context context, LockOptionsListener optionListener,
            boolean dim) {
        super(context, dim);
        this.optionListener = optionListener;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Re-measures the content after a configuration change such as rotation.
        mRoot.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_lock);
        // Binding must follow setContentView, because the bound views are looked up in the content
        // just set.
        ButterKnife.bind(this);
    }

    void onClickPin() {
        // The listener may be null; the choice then only closes the dialog.
        if (optionListener != null) {
            optionListener.onOptionChosen(LOCK_TYPE_PIN);
        }
        dismiss();
    }

    void onClickPassword() {
        if (optionListener != null) {
            optionListener.onOptionChosen(LOCK_TYPE_PASSWORD);
        }
        dismiss();
    }

    void onClickNone() {
        if (optionListener != null) {
            optionListener.onOptionChosen(LOCK_TYPE_NONE);
        }
        dismiss();
    }

    void onClickDismiss() {
        dismiss();
    }
}
