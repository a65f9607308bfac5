/*
 * Shows page images as numbered thumbnails, one per path in list order. A tap on a thumbnail
 * reports its position and path to a listener.
 */
package com.taldano.scan.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;

import java.util.ArrayList;
import java.util.List;

public class ScanImgAdapter extends RecyclerView.Adapter<ScanImgAdapter.ItemViewHolder> {

    List<String> datas=new ArrayList<>();

    private int pos=-1;

    /**
     * Keeps the caller's list object itself, so items the caller changes in it show after a
     * refresh.
     */
    public ScanImgAdapter(List<String> data) {
        this.datas = data;
    }

    /**
     * Replaces the list and redraws every thumbnail, renumbering them in the new order.
     */
    public void setData(List<String> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        // The stored path is parsed as a URI for the thumbnail.
        holder.ivCrop.setImageURI(Uri.parse(datas.get(position)));
        // Numbers are one-based, e.g. position 0 shows "1".
        holder.tvNum.setText(""+(position+1));
        // The whole item is clickable, and the listener is read when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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
        TextView tvNum;
        ImageView ivCrop;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
         ivCrop=  itemView.findViewById(R.id.img);
            tvNum=itemView.findViewById(R.id.tvNum);
         }


    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener){
        this.onItemViewClickListener=onItemViewClickListener;
    }
    public  interface  OnItemViewClickListener{
         /**
          * postition is zero-based and path is that item's string from the list.
          */
         void onClick(int postition,String path);
    }
}
