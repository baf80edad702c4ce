package com.bo.fotoo.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds shown text anywhere under a view. */
final class ViewText {
    private ViewText() {
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
