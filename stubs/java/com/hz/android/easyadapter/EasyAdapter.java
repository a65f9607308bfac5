// Stand-in for EasyAdapter (com.hz.android.easyadapter), not served by any registry: a RecyclerView adapter with item selection.
package com.hz.android.easyadapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public abstract class EasyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public enum SelectMode {CLICK, MULTI_SELECT}

    /** What changed the selection: here always a tap on one item. */
    public enum Operation {ORDINARY}

    public interface OnItemMultiSelectListener {
        void onSelected(Operation operation, int position, boolean isSelected);
    }

    private SelectMode selectMode = SelectMode.CLICK;
    private final TreeSet<Integer> selected = new TreeSet<>();
    private OnItemMultiSelectListener onItemMultiSelectListener;

    /** Binds the item's data; selection state is read with isSelected(position). */
    public abstract void whenBindViewHolder(VH holder, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) tap(pos);
        });
        whenBindViewHolder(holder, position);
    }

    private void tap(int position) {
        if (selectMode == SelectMode.MULTI_SELECT) {
            boolean now = !selected.remove(position);
            if (now) selected.add(position);
            notifyItemChanged(position);
            if (onItemMultiSelectListener != null) onItemMultiSelectListener.onSelected(Operation.ORDINARY, position, now);
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) selected.add(i);
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void reverseSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!selected.remove(i)) selected.add(i);
        }
        notifyDataSetChanged();
    }

    /** The selected positions, ascending. */
    public List<Integer> getMultiSelectedPosition() {
        return new ArrayList<>(selected);
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    /** Changing the mode drops the current selection. */
    public void setSelectMode(SelectMode mode) {
        if (mode != selectMode) selected.clear();
        selectMode = mode;
        notifyDataSetChanged();
    }

    public OnItemMultiSelectListener getOnItemMultiSelectListener() {
        return onItemMultiSelectListener;
    }

    public void setOnItemMultiSelectListener(OnItemMultiSelectListener listener) {
        onItemMultiSelectListener = listener;
    }
}
