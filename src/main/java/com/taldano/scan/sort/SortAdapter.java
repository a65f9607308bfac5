/*
 * Shows language items in a RecyclerView and displays a letter header only when an item's letters
 * differ from the previous item's. The list must already be grouped by letter for each letter to
 * get a single header. Taps are forwarded, with the bound position and model, to one optional
 * listener.
 */
package com.taldano.scan.sort;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;

import java.util.List;

/**
 * 按首字母分组的语言列表，每组第一项显示字母标题。
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    private final Context mContext;
    private List<SortModel> mData;
    private OnItemClickListener mOnItemClickListener;

    public SortAdapter(Context context, List<SortModel> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<SortModel> data) {
        // Only swaps the reference. The caller must notify the adapter before the RecyclerView
        // redraws.
        mData = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final SortModel model = mData.get(position);
        // Example: letters A, A, B show headers on rows 0 and 2 only. TextUtils.equals also treats
        // two null letters as equal, so they share one header.
        boolean first = position == 0 || !TextUtils.equals(model.getLetters(), mData.get(position - 1).getLetters());
        holder.tvLetter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.tvLetter.setText(model.getLetters());
        holder.tvName.setText(model.getLanguage());
        // The position is captured at bind time, so it reflects the data as it was last bound.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, model);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, SortModel model);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvLetter;
        TextView tvName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLetter = itemView.findViewById(R.id.tvLetter);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }
}
