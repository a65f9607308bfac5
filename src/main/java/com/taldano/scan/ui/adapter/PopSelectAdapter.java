/*
 * Shows a list of plain strings for a popup, marks at most one row as selected and reports taps
 * with the row's position and text. Rows come only from setData, and the selected row moves only
 * through setPos; a tap by itself does not change it.
 */
package com.taldano.scan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;

import java.util.ArrayList;
import java.util.List;

public class PopSelectAdapter extends RecyclerView.Adapter<PopSelectAdapter.ItemViewHolder> {

    List<String> datas=new ArrayList<>();

    /**
     * -1 selects no row.
     */
    private int pos=-1;


    public PopSelectAdapter(List<String> data) {
    }

    /**
     * Replaces the list without notifying; the next setPos or an explicit refresh redraws it.
     */
    public void setData(List<String> data) {
        this.datas = data;
    }


    /**
     * Redraws every row, so both the old and the new selected row update.
     */
    public void setPos(int pos) {
        this.pos = pos;


        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_item_select, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        TextView textView = holder.itemView.findViewById(R.id.name);
        textView.setText(datas.get(position));
        // Only the view's selected state changes; any visible difference comes from how the item
        // layout styles that state.
        if (position==pos){
            textView.setSelected(true);
        }else {
            textView.setSelected(false);
        }

        // The listener is read when the click happens, so one set after binding still gets clicks.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemViewClickListener!=null){
                    onItemViewClickListener.onClick(position,datas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    OnItemViewClickListener onItemViewClickListener;


    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }


    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener){
        this.onItemViewClickListener=onItemViewClickListener;
    }
    public  interface  OnItemViewClickListener{
         void onClick(int postition,String name);
    }
}
