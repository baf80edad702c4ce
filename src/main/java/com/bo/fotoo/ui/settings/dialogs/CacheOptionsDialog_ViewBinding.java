/*
 * Binds the cache options dialog's views to its package-visible fields: the limit field, the
 * dismiss divider and the dismiss text button. It routes the clear-cache row to onClickClearCache.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;

public class CacheOptionsDialog_ViewBinding implements Unbinder {
    public CacheOptionsDialog_ViewBinding(final CacheOptionsDialog target, View source) {
        target.etCacheLimit = Utils.findRequiredViewAsType(source, R.id.et_cache_limit, "field 'etCacheLimit'", EditText.class);
        // The divider and the dismiss button are only stored here; the dismiss button gets its
        // click listener in the dialog's onCreate instead.
        target.dividerDismiss = Utils.findRequiredView(source, R.id.divider_dismiss, "field 'dividerDismiss'");
        target.tvBtnDismiss = Utils.findRequiredViewAsType(source, R.id.ft_tv_btn_dismiss, "field 'tvBtnDismiss'", TextView.class);
        // The clear-cache view is click-only and uses a debounced listener, so a double tap asks
        // the listener to clear once.
        Utils.findRequiredView(source, R.id.tv_btn_clear_cache, "method 'onClickClearCache'").setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickClearCache();
            }
        });
    }

    public void unbind() {

    }
}
