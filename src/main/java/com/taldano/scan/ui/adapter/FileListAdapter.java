/*
 * Lists saved recognition records, each with a thumbnail, text, creation time and an optional type
 * label. Each row also has a check mark that follows the EasyAdapter base class's selection state
 * for its position. setData replaces the whole list, and delete removes one record with a removal
 * animation.
 */
package com.taldano.scan.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;
import com.taldano.scan.entity.db.IdentifyLibInfo;
import com.hz.android.easyadapter.EasyAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends EasyAdapter<FileListAdapter.MyViewHolder> {

    /**
     * Starts empty, so the list shows no rows until setData is called.
     */
    private List<IdentifyLibInfo> list = new ArrayList<>();
    private Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<IdentifyLibInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent keeps the item root's layout width and height.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void whenBindViewHolder(MyViewHolder holder, int position) {
        // The position is tagged on the item view, so code that holds only the view can recover
        // its row.
        holder.itemView.setTag(position);
        holder.tv_lb.setText(list.get(position).getWords());
        holder.tv_time.setText(list.get(position).getCreateTime());
        // The type label is hidden when typeText gives a null or empty string for the record's
        // type; its text is set either way.
        if (TextUtils.isEmpty(list.get(position).typeText(list.get(position).getType()))) {
            holder.tvStatus.setVisibility(View.GONE);
        } else {
            holder.tvStatus.setVisibility(View.VISIBLE);
        }
        holder.tvStatus.setText(list.get(position).typeText(list.get(position).getType()));
        // The stored image path is parsed as a URI for the thumbnail.
        holder.iv_lb.setImageURI(Uri.parse(list.get(position).getImgPath()));
        // isSelected comes from the EasyAdapter base class, which keeps selection by position.
        if (isSelected(position)) {
            holder.ivCheck.setImageResource(R.mipmap.ic_file_selected);
        } else {
            holder.ivCheck.setImageResource(R.mipmap.ic_file_normal);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the record by id and animates only its row out rather than redrawing the list. The
     * index lookup and the removal go through indexOf and remove on the passed object, which
     * compare with its equals.
     */
    public void delete(IdentifyLibInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == info.getId()) {
                int index = list.indexOf(info);
                list.remove(info);
                notifyItemRemoved(index);
            }
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_lb, ivCheck;
        private TextView tvStatus, tv_lb, tv_time;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_lb = itemView.findViewById(R.id.iv_lb);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tv_lb = itemView.findViewById(R.id.tv_lb);
            tv_time = itemView.findViewById(R.id.tv_time);
            ivCheck = itemView.findViewById(R.id.ivCheck);
        }
    }
}
