/*
 * Builds the tab strip of capture modes as name and type-id pairs, with one tab highlighted. The
 * constructor picks the set by the current type: the two scan modes when it is the scan type,
 * otherwise the eleven recognition modes with the current one marked. A tap only reports the
 * position and type id to the listener; the highlight moves only when setPos is called.
 */
package com.taldano.scan.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;
import com.taldano.scan.bean.CaremaTypeBean;
import com.taldano.scan.constant.StrConstant;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeAdapter extends RecyclerView.Adapter<CameraTypeAdapter.ItemViewHolder> {

    List<CaremaTypeBean> datas;

    /**
     * Index of the highlighted tab; it starts at 0, so the first tab is highlighted unless the
     * constructor finds the current type.
     */
    private int pos = 0;


    public CameraTypeAdapter(int currentType) {
        datas = new ArrayList<>();
        // In scan mode pos stays 0, so the first entry, multi-shot, is highlighted.
        if (currentType == StrConstant.IDENTIFY_SCAN){
            datas.add(new CaremaTypeBean("多张连拍", StrConstant.IDENTIFY_SCAN_MORE_IMG));
            datas.add(new CaremaTypeBean("单张拍照", StrConstant.IDENTIFY_SCAN_ONE_IMG));
        }else {
            datas.add(new CaremaTypeBean("拍图识字", StrConstant.IDENTIFY_TXT));
            datas.add(new CaremaTypeBean("表格", StrConstant.IDENTIFY_EXCEL));
            datas.add(new CaremaTypeBean("身份证", StrConstant.IDENTIFY_IDCARD));
            datas.add(new CaremaTypeBean("护照", StrConstant.IDENTIFY_HUZHAO));
            datas.add(new CaremaTypeBean("驾驶证", StrConstant.IDENTIFY_DRIVING_LICENSE));
            datas.add(new CaremaTypeBean("银行卡", StrConstant.IDENTIFY_BANK_CARD));
            datas.add(new CaremaTypeBean("营业执照", StrConstant.IDENTIFY_BUSINESS_LICENSE));
            datas.add(new CaremaTypeBean("票据识别", StrConstant.IDENTIFY_RECEIPT));
            datas.add(new CaremaTypeBean("手写文稿", StrConstant.IDENTIFY_HAND_WRITE_TXT));
            datas.add(new CaremaTypeBean("资料文件", StrConstant.IDENTIFY_ZILIAO));
            datas.add(new CaremaTypeBean("作业笔记", StrConstant.IDENTIFY_ZUOYE));
            // Marks the entry whose id equals currentType; with no match pos stays 0, and if
            // several matched, the last would win.
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getId() == currentType) {
                    setPos(i);
                }
            }
        }
    }

    /**
     * Replaces the list without a refresh; call setPos or notifyDataSetChanged afterwards. A pos
     * beyond the new size just highlights nothing.
     */
    public void setData(List<CaremaTypeBean> data) {
        this.datas = data;
    }

    public List<CaremaTypeBean> getDatas() {
        return datas;
    }

    /**
     * Redraws every row, so both the old and the new highlighted tab change.
     */
    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();
    }

    public int getPos() {
        return pos;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.camare_item_select, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        TextView textView = holder.itemView.findViewById(R.id.name);
        View dot = holder.itemView.findViewById(R.id.dot);
        textView.setText(datas.get(position).getName());
        // The highlighted tab is 16sp and white with its dot shown. Others are 14sp in the
        // sub-text color, with the dot INVISIBLE, so it keeps its space and the rows do not shift.
        if (position == pos) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            dot.setVisibility(View.VISIBLE);
            textView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_white));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            dot.setVisibility(View.INVISIBLE);
            textView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.textSub));
        }

        // The listener is read when the click happens, so one set after binding still gets clicks.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemViewClickListener != null) {
                    onItemViewClickListener.onClick(position, datas.get(position).getId());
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

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public interface OnItemViewClickListener {
        /**
         * postition is the tab index and type is that entry's id.
         */
        void onClick(int postition, int type);
    }
}
