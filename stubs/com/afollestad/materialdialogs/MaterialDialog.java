/*
 * A framework AlertDialog, set up once from the Builder, takes the place of the library's own
 * dialog. Unlike material-dialogs, this Builder has no neutral button, and several of its options
 * are accepted but ignored.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * Stand-in for material-dialogs' MaterialDialog (its AAR needs the pre-AndroidX support library,
 * not on Maven Central): a framework AlertDialog built from the Builder's title, content, icon,
 * buttons, list items, custom view or indeterminate progress.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private View customView;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.title != null) setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);
        if (builder.icon != null) setIcon(builder.icon);
        setCancelable(builder.cancelable);
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
        if (builder.cancelListener != null) setOnCancelListener(builder.cancelListener);
        button(BUTTON_POSITIVE, builder.positiveText, DialogAction.POSITIVE, builder);
        button(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE, builder);
        if (builder.customView != null) {
            customView = builder.customView;
            setView(customView);
        } else if (builder.progress) {
            customView = new ProgressBar(builder.context);
            setView(customView);
        } else if (builder.items != null) {
            android.widget.ListView list = new android.widget.ListView(builder.context);
            list.setAdapter(new android.widget.ArrayAdapter<>(builder.context,
                    android.R.layout.simple_list_item_1, builder.items));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (builder.itemsCallback != null) {
                    builder.itemsCallback.onSelection(this, view, position, builder.items[position]);
                }
                dismiss();
            });
            customView = list;
            setView(list);
        }
    }

    private void button(int which, CharSequence text, DialogAction action, Builder builder) {
        if (text == null) return;
        setButton(which, text, (DialogInterface d, int w) -> {
            SingleButtonCallback callback = action == DialogAction.POSITIVE ? builder.onPositive : builder.onNegative;
            if (callback != null) callback.onClick(this, action);
        });
    }

    public View getCustomView() {
        return customView;
    }

    /** The content text's view (null before the dialog is shown). */
    public android.widget.TextView getContentView() {
        return findViewById(android.R.id.message);
    }

    public Button getActionButton(DialogAction action) {
        switch (action) {
            case POSITIVE:
                return getButton(BUTTON_POSITIVE);
            case NEGATIVE:
                return getButton(BUTTON_NEGATIVE);
            default:
                return getButton(BUTTON_NEUTRAL);
        }
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence[] items;
        Drawable icon;
        View customView;
        boolean progress;
        boolean cancelable = true;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        ListCallback itemsCallback;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int title) {
            return title(context.getText(title));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int content) {
            return content(context.getText(content));
        }

        public Builder content(int content, Object... args) {
            return content(context.getString(content, args));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int text) {
            return positiveText(context.getText(text));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int text) {
            return negativeText(context.getText(text));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder items(int items) {
            this.items = context.getResources().getTextArray(items);
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.itemsCallback = callback;
            return this;
        }

        public Builder customView(int layout, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(context).inflate(layout, null), wrapInScrollView);
        }

        /**
         * wrapInScrollView is ignored here, whereas material-dialogs wraps the view in a
         * ScrollView when it is true.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Does nothing here, whereas material-dialogs limits the icon to its default size.
         */
        public Builder limitIconToDefaultSize() {
            return this;
        }

        /** Only an indeterminate progress is drawn. */
        public Builder progress(boolean indeterminate, int max) {
            // Both arguments are ignored here, whereas material-dialogs draws a determinate bar
            // out of max when indeterminate is false.
            this.progress = true;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
