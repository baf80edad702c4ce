/*
 * Backs a multi-choice option list. setItems copies the given options into the adapter's own list,
 * and each inflated row has this adapter as its click listener. Binding stores the holder and the
 * option as tags on the row view, so a click can find both again, toggle the checkbox and report
 * the option with its new checked state to the listener. Subclasses supply bindOption to fill the
 * icon, title and checkbox for each item.
 */
package com.bo.fotoo.ui.widgets.dialogs;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bo.fotoo.R;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiChoiceAdapter<T> extends RecyclerView.Adapter<MultiChoiceAdapter.OptionViewHolder> implements View.OnClickListener {

    public interface OnChoiceChangedListener<T> {
        void onChoiceChanged(T option, boolean isSelected);
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivIcon;

        public TextView tvTitle;

        public CheckBox cbSelected;

        public OptionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private final List<T> items = new ArrayList<>();
    private OnChoiceChangedListener<T> listener;

    protected abstract void bindOption(OptionViewHolder holder, T item);

    public void setListener(OnChoiceChangedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * A null list empties the adapter. The list is copied, so later changes to the caller's list
     * are not seen until setItems runs again.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        T option = items.get(position);
        // onClick needs both tags: the keyed tag gives the holder whose checkbox is toggled, and
        // the plain tag gives the option passed to the listener.
        holder.itemView.setTag(R.id.ft_rv_holder, holder);
        holder.itemView.setTag(option);
        bindOption(holder, option);
    }

    @Override
    public void onClick(View view) {
        // With no listener the click returns before toggling, so the checkbox state does not
        // change.
        if (listener == null) {
            return;
        }
        OptionViewHolder holder = (OptionViewHolder) view.getTag(R.id.ft_rv_holder);
        holder.cbSelected.toggle();
        @SuppressWarnings("unchecked")
        T option = (T) view.getTag();
        listener.onChoiceChanged(option, holder.cbSelected.isChecked());
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ft_view_list_item_option_multi_choice, parent, false);
        view.setOnClickListener(this);
        return new OptionViewHolder(view);
    }
}
