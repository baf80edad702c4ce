/*
 * A dialog for editing the cache size limit and asking for the cache to be cleared, reporting both
 * through a CacheLimitListener. Edits to the limit field are debounced on the main thread: each
 * text change restarts a one-second timer, and when the timer fires the text is parsed and checked
 * against a minimum. A valid value is passed to the listener and logged to analytics. A value that
 * is too low turns the field red and disables the dismiss button until a valid value is entered.
 * The views are plain fields filled by ButterKnife.bind in onCreate, so nothing that touches them
 * may run before onCreate.
 */
package com.bo.fotoo.ui.settings.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import b.a.a.f_2;
import b.d.a.a_2;

import butterknife.ButterKnife;

import com.bo.fotoo.R;
import com.bo.fotoo.core.AppSettings;
import com.bo.fotoo.core.prefs.Preferences;
import com.bo.fotoo.ui.widgets.dialogs.BaseDialog;
import com.bo.fotoo.util.analytics.Analytics;
import com.bo.fotoo.util.analytics.AnalyticsEvent;

public class CacheOptionsDialog extends BaseDialog {
    EditText etCacheLimit;
    View dividerDismiss;
    TextView tvBtnDismiss;

    private CacheLimitListener listener;
    private final String logTag = CacheOptionsDialog.class.getSimpleName();
    /**
     * Bound to the main looper, so limitChecker always runs on the UI thread and can update the
     * field colour and button state directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable limitChecker = new Runnable() {
        // The minimum depends on the source: 500 when the source is Google Photos, otherwise 50.
        // For example, 300 fails on Google Photos but passes for any other source, and 30 fails
        // for both, reaching the first branch on Google Photos.
        private boolean isValidLimit(int cacheSize) {
            if (AppSettings.getInstance().getSource().isGooglePhotos() && cacheSize < 500) {
                String[] ids = Preferences.getSelectedAlbumIds();
                // A null selection counts as zero albums, so the message still formats instead of
                // failing on ids.length.
                int idCount = ids == null ? 0 : ids.length;
                String content = getContext().getString(R.string.google_photos_error_cache_limit_too_low_content, idCount, 500);
                f_2.d_2 builder = new f_2.d_2(getContext());
                builder.f(R.string.error_cache_limit_too_low_title);
                builder.a(Html.fromHtml(content));
                builder.e(R.string.ok);
                builder.d();
                etCacheLimit.setTextColor(Color.RED);
                tvBtnDismiss.setEnabled(false);
                return false;
            } else if (cacheSize < 50) {
                f_2.d_2 builder = new f_2.d_2(getContext());
                builder.f(R.string.error_cache_limit_too_low_title);
                builder.a(R.string.error_cache_limit_too_low_content, 50);
                builder.e(R.string.ok);
                builder.d();
                etCacheLimit.setTextColor(Color.RED);
                tvBtnDismiss.setEnabled(false);
                return false;
            } else {
                etCacheLimit.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_dark));
                tvBtnDismiss.setEnabled(true);
                return true;
            }
        }

        @Override
        public void run() {
            // Nothing is parsed or validated while no listener is set, so the field keeps its
            // current colour and button state.
            String limitString = etCacheLimit.getText().toString();
            if (listener != null) {
                try {
                    // Empty text, non-digits, or a number beyond int range, such as 99999999999,
                    // throws NumberFormatException and skips the listener. A negative number such
                    // as -5 parses and then fails the minimum check.
                    int limit = Integer.parseInt(limitString);
                    if (isValidLimit(limit)) {
                        listener.onLimitChanged(limit);

                        // Analytics records only accepted limits, with the value in MB.
                        AnalyticsEvent event = new AnalyticsEvent("Cache Limit");
                        event.put("Size (MB)", limit);
                        Analytics.log(event);
                    }
                } catch (NumberFormatException e) {
                    a_2.a(logTag, e);
                }
            }
        }
    };

    public CacheOptionsDialog(Context context) {
        super(context);
    }

    public void setListener(CacheLimitListener listener) {
        this.listener = listener;
    }

    public void onClickDismiss(View v) {
        dismiss();
    }

    void onClickClearCache() {
        // With no listener set, the clear-cache tap does nothing.
        if (listener != null)
            listener.onClearCache();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft_dialog_cache_options);
        // Binding must come before any use of etCacheLimit or tvBtnDismiss, which are null until
        // this call fills them.
        ButterKnife.bind(this);

        int currentLimit = AppSettings.getInstance().getCacheLimit();
        // The text is set before the watcher is added, so showing the stored limit does not
        // schedule a check.
        etCacheLimit.setText(String.valueOf(currentLimit));
        // Moves the cursor to the end of the prefilled number so typing appends to it.
        etCacheLimit.setSelection(etCacheLimit.length());
        etCacheLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending check before posting a new one means only the last edit is
                // checked. Typing "1", "2", "0" in quick succession triggers one check of 120,
                // about a second after the final key.
                handler.removeCallbacks(limitChecker);
                handler.postDelayed(limitChecker, 1000);
            }
        });

        tvBtnDismiss.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * The dialog reports user actions through this interface. onLimitChanged receives only values
     * that passed the minimum check.
     */
    public interface CacheLimitListener {
        void onClearCache();
        void onLimitChanged(int limit);
    }
}
