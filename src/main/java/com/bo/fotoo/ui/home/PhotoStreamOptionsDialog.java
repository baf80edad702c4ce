/*
 * Full-screen dialog offering to select folders or unlink a photo stream, with an optional title,
 * message and button labels. Setters store these values before the dialog is created, and onCreate
 * applies them after binding; the two label setters also update the buttons once they exist.
 * Either choice reports its option constant to the optional listener and then dismisses.
 */
package com.bo.fotoo.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import ui.dialog.FullScreenDialog;

public class PhotoStreamOptionsDialog extends FullScreenDialog {

    public interface PhotoStreamOptionsListener {
        /**
         * @param type {@link #OPTION_SELECT_FOLDERS}, {@link #OPTION_UNLINK}
         */
        void onOptionChosen(int type);
    }

    public static final int OPTION_SELECT_FOLDERS = 1;
    public static final int OPTION_UNLINK = 2;

    private final PhotoStreamOptionsListener optionListener;

    protected LinearLayout mRoot;
    TextView mTvBtnSelectFolder;
    TextView mTvBtnUnlink;

    /**
     * Values held until onCreate. A null or empty label keeps the layout's own button text.
     */
    private String folderLabel;
    private String unlinkLabel;
    private CharSequence title;
    private String message;

    public PhotoStreamOptionsDialog(Context context,
                                    PhotoStreamOptionsListener optionListener, boolean dim) {
        super(context, dim);
        this.optionListener = optionListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mRoot.requestLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_unlink);
        ButterKnife.bind(this);
        // Applied after binding, since the button fields are null until then.
        if (!TextUtils.isEmpty(folderLabel)) {
            mTvBtnSelectFolder.setText(folderLabel);
        }
        if (!TextUtils.isEmpty(unlinkLabel)) {
            mTvBtnUnlink.setText(unlinkLabel);
        }
        showText(R.id.ft_tv_title, title);
        showText(R.id.ft_tv_message, message);
    }

    /**
     * Shows the text, or hides the view when the text is null or empty, so an unset title or
     * message takes no space.
     */
    private void showText(int id, CharSequence text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /**
     * Overridden to store the title for the dialog's own title view instead of the window title.
     * It is read only in onCreate, so set it before the dialog is first shown.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Like the title, the message is read only in onCreate.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setFolderLabel(String folderLabel) {
        this.folderLabel = folderLabel;
        // Before onCreate the button is null and the label waits in the field; afterwards it is
        // applied at once. Passing null here clears the button text, whereas onCreate would keep
        // the layout default.
        if (mTvBtnSelectFolder != null) {
            mTvBtnSelectFolder.setText(folderLabel);
        }
    }

    public void setUnlinkLabel(String unlinkLabel) {
        this.unlinkLabel = unlinkLabel;
        if (mTvBtnUnlink != null) {
            mTvBtnUnlink.setText(unlinkLabel);
        }
    }

    void onClickSelectFolders() {
        if (optionListener != null) {
            optionListener.onOptionChosen(OPTION_SELECT_FOLDERS);
        }
        dismiss();
    }

    void onClickUnlink() {
        if (optionListener != null) {
            optionListener.onOptionChosen(OPTION_UNLINK);
        }
        dismiss();
    }

    void onClickDismiss() {
        dismiss();
    }
}
