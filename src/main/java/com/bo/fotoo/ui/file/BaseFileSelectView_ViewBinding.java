/*
 * Fills BaseFileSelectView's title-bar and content fields from its inflated layout and connects
 * user input to the view's package-private handlers. The search field gets a TextWatcher whose
 * onTextChanged forwards each edit to onSearchTextChanged; the before and after hooks are empty.
 * The back, search and select-all icons get debounced click listeners that call clickBack,
 * clickSearch and clickSelectAll. Each lookup goes through findRequiredView, so a layout missing
 * one of these ids fails at bind time, with the quoted field name in the message.
 */
package com.bo.fotoo.ui.file;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bo.fotoo.R;
import com.bo.fotoo.ui.widgets.ContentLoadingProgressBar;

public class BaseFileSelectView_ViewBinding implements Unbinder {
    private TextWatcher textWatcher;
    public BaseFileSelectView_ViewBinding(final BaseFileSelectView target, View source) {
        target.mLayoutTitle = Utils.findRequiredViewAsType(source, R.id.ft_ll_title, "field 'mLayoutTitle'", LinearLayout.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.ft_tv_title, "field 'mTvTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ft_et_search, "field 'mEtSearch' and method 'onSearchTextChanged'");
        target.mEtSearch = Utils.castView(view, R.id.ft_et_search, "field 'mEtSearch'", EditText.class);
        // onTextChanged also fires for programmatic setText calls, such as the clears done by
        // enterSearch and clickSearch, so those reach the adapter's query too.
        textWatcher =  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onSearchTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        view = Utils.findRequiredView(source, R.id.ft_iv_back, "field 'mIvBack' and method 'clickBack'");
        target.mIvBack = Utils.castView(view, R.id.ft_iv_back, "field 'mIvBack'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.ft_iv_search, "field 'mIvSearch' and method 'clickSearch'");
        target.mIvSearch = Utils.castView(view, R.id.ft_iv_search, "field 'mIvSearch'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.ft_iv_select_all, "field 'mIvSelectAll' and method 'clickSelectAll'");
        target.mIvSelectAll = Utils.castView(view, R.id.ft_iv_select_all, "field 'mIvSelectAll'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSelectAll();
            }
        });
        // These four are looked up without listeners, because the view drives them directly from
        // its own methods.
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mContentContainer'", CoordinatorLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.ft_rv_list, "field 'mListView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.ft_progress, "field 'mProgressBar'", ContentLoadingProgressBar.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.ft_empty, "field 'mTvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
