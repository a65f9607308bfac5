/*
 * Shows a full-screen popup that lists strings in a RecyclerView through PopSelectAdapter; tapping
 * a row reports its position to the OnItemClick callback and closes the popup. The constructor
 * builds the whole view once through init. After that, setList swaps the adapter's data, and
 * showAsDropDown or showPop display the popup. Taps on the root view, on the cancel view or
 * outside the window also dismiss it. On Android N and later, the drop-down variants can shrink
 * the window height to the space below the anchor.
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
import com.taldano.scan.ui.adapter.PopSelectAdapter;
import com.taldano.scan.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomPopWindow extends PopupWindow {

    private View conentView;
    private String mSelectValue;

    private List<String> list;
    View mPopView;
    RecyclerView ryPop;

    List<String> mList;
    PopSelectAdapter adapter;
    OnItemClick onItemClick;

    /**
     * Replaces the adapter's data and redraws every row with notifyDataSetChanged. The adapter
     * exists from the constructor onward, so this can be called any time after construction.
     */
    public void setList(List<String> list) {
        this.mList = list;
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs once, from the constructor. backgroundDrawable is declared further down, but it is
     * already set here because field initializers run after super(context) and before the
     * constructor body calls init.
     */
    private void init(final Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.pop_select, null);
        final View rootView = mPopView.findViewById(R.id.rootView);
        mPopView.findViewById(R.id.contentView);
        View tvCancel = mPopView.findViewById(R.id.tvCancel);
        ryPop = mPopView.findViewById(R.id.ryPop);
        adapter = new PopSelectAdapter(new ArrayList<>());
        ryPop.setAdapter(adapter);

        // setOnItemClick must be called before any row is tapped, because this listener calls
        // onItemClick without checking it. The popup is dismissed right after the callback
        // returns.
        adapter.setOnItemViewClickListener((pos, string) -> {
            onItemClick.onClickItem(pos);
            dismiss();
        });
        // During construction the popup has never been shown, so isShowing is false and the
        // adapter is given -1 as its position.
        if (!isShowing()) {
            adapter.setPos(-1);
        }
        setContentView(mPopView);
        // Both dimensions are MATCH_PARENT. The drop-down override below treats this negative
        // height as no fixed height and replaces it with the space under the anchor.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(backgroundDrawable);
        setTouchable(true);
        setOutsideTouchable(true);
        // Taps on rootView and on the cancel view close the popup, in addition to outside touches,
        // which are enabled just above.
        rootView.setOnClickListener(v -> dismiss());
        tvCancel.setOnClickListener(v -> dismiss());
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;

    }

    private Drawable backgroundDrawable = new ColorDrawable(
            0x20000000);

    public BottomPopWindow(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Both shorter overloads end in the four-argument one, with zero offsets and START|TOP
        // gravity.
        showAsDropDown(anchor, 0, 0);
    }


    //避免弹出在状态栏上面  显示不全
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff, Gravity.START | Gravity.TOP);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The height is recalculated only on N and later, when the height is not WRAP_CONTENT, and
        // when the content view's context is an Activity. Every other path shows the popup
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {    //wrap_content的时候不处理
                // When the content context is not an Activity, the popup is shown unchanged.
                if (getContentView().getContext() instanceof Activity) {
                    int contentHeight = DeviceUtil.getContentHeight((Activity) getContentView().getContext());//获取屏幕可显示内容高度
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);//获取anchor在屏幕中的位置
                    // Example: an anchor whose top is at 300 px on screen and whose height is 100
                    // gives y = 400. With a content height of 2000, availableHeight is 1600.
                    int y = location[1] + anchor.getHeight();//获取anchor底部距离可显示内容顶部的高度
                    int availableHeight = contentHeight - y;//计算anchor距离底部的高度
                    // With the MATCH_PARENT height from init, getHeight() is negative, so this
                    // test fails and the else branch resizes. A fixed positive height smaller than
                    // the space is kept as it is.
                    if (getHeight() > 0 && getHeight() < availableHeight) {//popWindow设置了固定高度并且popWindow高度小于可用高度就直接展示
                        super.showAsDropDown(anchor, xoff, yoff, gravity);
                    } else {
                        //调用setheight来动态设置popWindow的高度
                        setHeight(availableHeight);
                        // The new height stays set on the window, so later shows start from it
                        // instead of MATCH_PARENT. A height exactly equal to the space also takes
                        // this branch.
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
     * Shows the popup at the bottom of the window that holds anchor. anchor supplies only its
     * window token, not a position.
     */
    public void showPop(View anchor) {
        if (isPopShowing) {
            dismiss();
        } else {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        }
        isPopShowing = false;
    }


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClick {
        void onClickItem(int pos);
    }

}
