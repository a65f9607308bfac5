/*
 * Feeds a horizontal pager with one image per path, plus at most one in-memory bitmap tied to a
 * position. That bitmap replaces the file image at its position. setPos sets both and redraws
 * every row. getBitmap returns the same bitmap, which callers can also use as the image to
 * process.
 */
package com.taldano.scan.ui.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;

import java.util.ArrayList;
import java.util.List;

public class CropImgAdapter extends RecyclerView.Adapter<CropImgAdapter.ItemViewHolder> {

    List<String> datas = new ArrayList<>();

    /**
     * -1 matches no position, so every row loads from its path.
     */
    private int pos = -1;
    Bitmap bitmap;

    /**
     * Keeps the caller's list object itself, so items the caller adds to it show after a refresh.
     */
    public CropImgAdapter(List<String> data) {
        this.datas = data;
    }

    public void setData(List<String> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    public List<String> getDatas() {
        return datas;
    }

    /**
     * A pos of -1 keeps the bitmap for getBitmap but shows it on no page.
     */
    public void setPos(int pos, Bitmap bitmap) {
        this.pos = pos;
        this.bitmap = bitmap;


        notifyDataSetChanged();
    }

    public int getPos() {
        return pos;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Swaps the bitmap but keeps pos, so the new bitmap shows at the same position.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        // The stored (e.g. rotated) bitmap is drawn for its position, the others from their paths.
        if (position == pos && bitmap != null) {
            holder.ivCrop.setImageBitmap(bitmap);
        } else {
            holder.ivCrop.setImageURI(Uri.parse(datas.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    OnItemViewClickListener onItemViewClickListener;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCrop;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCrop = itemView.findViewById(R.id.imgContent);
        }


    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public interface OnItemViewClickListener {
        void onClick(int pos, Bitmap bm);
    }
}
