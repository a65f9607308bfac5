/*
 * Shows a full-screen popup that lists SortModel entries through SortAdapter; tapping a row hands
 * that model to the OnItemClick callback and closes the popup. The constructor builds everything
 * once in init. setList then feeds data, and showAsDropDown or showPop display the popup. The root
 * view, the cancel view and outside touches dismiss it. On Android N and later, the drop-down
 * variants fit the window height to the space below the anchor.
 */
package com.taldano.scan.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.taldano.scan.R;
import com.taldano.scan.bean.LanguageModel;
import com.taldano.scan.sort.SortAdapter;
import com.taldano.scan.sort.SortModel;
import com.taldano.scan.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopWindow extends PopupWindow {

    private View conentView;
    private String mSelectValue;

    private List<LanguageModel> list;
    View mPopView;
    RecyclerView ryPop;

    List<SortModel> mList;
    SortAdapter adapter;
    OnItemClick onItemClick;

    /**
     * Swaps the adapter's data and redraws all rows. The adapter is created in the constructor, so
     * this works any time after construction.
     */
    public void setList(List<SortModel> list) {
        this.mList = list;
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called once from the constructor. backgroundDrawable is already initialized here even though
     * it is declared below, because field initializers run after super(context) and before init.
     */
    private void init(final Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.lan_pop, null);
        final View rootView = mPopView.findViewById(R.id.rootView);
        mPopView.findViewById(R.id.contentView);
        final View tvCancel = mPopView.findViewById(R.id.tvCancel);
        ryPop = mPopView.findViewById(R.id.ryPop);
        adapter = new SortAdapter(context, new ArrayList<>());
        ryPop.setAdapter(adapter);

        // The callback gets the SortModel the adapter passes for the tapped row, not the position.
        // setOnItemClick must be called first, because onItemClick is used without a check.
        adapter.setOnItemClickListener((view, pos, model) -> {
            onItemClick.onClickItem(model);
            dismiss();
        });

        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The negative MATCH_PARENT height means the drop-down override below replaces it with the
        // space under the anchor.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(backgroundDrawable);
        setTouchable(true);
        setOutsideTouchable(true);
        // rootView and the cancel view both close the popup, alongside the outside touches enabled
        // above.
        rootView.setOnClickListener(v -> dismiss());
        tvCancel.setOnClickListener(v -> dismiss());
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;

    }

    private Drawable backgroundDrawable = new ColorDrawable(
            0x20000000);

    public LanguagePopWindow(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Both shorter overloads resolve to the four-argument version, with zero offsets and
        // START|TOP gravity.
        showAsDropDown(anchor, 0, 0);
    }


    //避免弹出在状态栏上面  显示不全
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff, Gravity.START | Gravity.TOP);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The height is changed only on N and later, for a height other than WRAP_CONTENT and an
        // Activity context. All other paths show the popup as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {    //wrap_content的时候不处理
                // With a non-Activity context the popup is shown unchanged.
                if (getContentView().getContext() instanceof Activity) {
                    int contentHeight = DeviceUtil.getContentHeight((Activity) getContentView().getContext());//获取屏幕可显示内容高度
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);//获取anchor在屏幕中的位置
                    // Example: anchor top at 250 px with height 150 gives y = 400. A content
                    // height of 1800 then leaves an availableHeight of 1400.
                    int y = location[1] + anchor.getHeight();//获取anchor底部距离可显示内容顶部的高度
                    int availableHeight = contentHeight - y;//计算anchor距离底部的高度
                    // A positive fixed height below the available space is kept. The MATCH_PARENT
                    // height from init is negative, so it falls through to the resize.
                    if (getHeight() > 0 && getHeight() < availableHeight) {//popWindow设置了固定高度并且popWindow高度小于可用高度就直接展示
                        super.showAsDropDown(anchor, xoff, yoff, gravity);
                    } else {
                        //调用setheight来动态设置popWindow的高度
                        setHeight(availableHeight);
                        // The resized height persists for later shows. A height equal to the space
                        // is also resized here, to the same value.
                        super.showAsDropDown(anchor, xoff, yoff, gravity);
                    }
                } else {
                    super.showAsDropDown(anchor, xoff, yoff, gravity);
                }
            } else {
                super.showAsDropDown(anchor, xoff, yoff, gravity);
            }
        } else {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    private boolean isPopShowing = false;


    /**
     * Shows the popup at the bottom of anchor's window. anchor is used only for its window token.
     */
    public void showPop(View anchor) {
        if (isPopShowing) {
            dismiss();
        } else {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        }
        isPopShowing = false;
    }


    public interface OnItemClick {
        /**
         * Receives the SortModel of the tapped row.
         */
        void onClickItem(SortModel sortModel);
    }

}
