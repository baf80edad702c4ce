/*
 * Drives a one-of-many option list. setItems copies the given options into the adapter, and each
 * inflated row has this adapter as its click listener. Binding stores the option as the row's tag,
 * and a click reads that tag back and passes the option to the listener. How a row looks,
 * including any selected mark, is left to the subclass's bindOption.
 */
package com.bo.fotoo.ui.widgets.dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for single-choice list adapter. This class is just simple adapter that allows
 * one selection among list of options.
 *
 * @param <T> Option type.
 */
public abstract class SingleChoiceAdapter<T> extends RecyclerView.Adapter<SingleChoiceAdapter.OptionViewHolder> implements View.OnClickListener {

    public interface OnChoiceSelectedListener<T> {
        void onChoiceSelected(T option);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivIcon;

        public TextView tvTitle;

        public ImageView ivSelected;

        public OptionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private final List<T> items = new ArrayList<>();
    private OnChoiceSelectedListener<T> listener;

    protected abstract void bindOption(OptionViewHolder holder, T item);

    public void setListener(OnChoiceSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Null clears the list. Both paths notify, so the list redraws either empty or with the new
     * copy.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items == null) {
            notifyDataSetChanged();
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        T option = items.get(position);
        // Rows are recycled, so the tag is reset on every bind. onClick relies on it to report the
        // option now shown rather than an earlier one.
        holder.itemView.setTag(option);
        bindOption(holder, option);
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click is ignored, and no selection state is kept here.
        if (listener == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        T option = (T) view.getTag();
        listener.onChoiceSelected(option);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ft_view_list_item_option_single_choice, parent, false);
        view.setOnClickListener(this);
        return new OptionViewHolder(view);
    }
}
