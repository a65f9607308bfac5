/*
 * Shows a full-screen promotion popup for one VIPType entry, with a claim button, a close button
 * and an animated view. init, run from the constructor, wires both buttons to the OnItemClick
 * callback, starts a Timer that posts a message to handler every 10 ms, and starts the animator
 * loaded from R.animator.xintiao on lis. handler computes how much of the five minutes since init
 * remains and cancels the timer when it runs out; a tap on either button also cancels it. showPop
 * alternates between showing the window at the bottom and dismissing it.
 */
package com.taldano.scan.weight;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldano.scan.R;
import com.taldano.scan.bean.VIPType;
import com.taldano.scan.utils.DeviceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 限时活动窗口
 */

public class LimitActivitiesWindow extends PopupWindow {



    TextView pull_get,close,lis;

    View mPopView;
    OnItemClick onItemClick;
    boolean isTask = false;
    /**
     * Wall-clock time in milliseconds, taken in init. The countdown in handler is measured from
     * it.
     */
    long firstTime;

    private void init(final Context context) {

        mPopView = LayoutInflater.from(context).inflate(R.layout.add_limit_activitys_window, null);

        //按钮
        pull_get = mPopView.findViewById(R.id.pull_get);//领取按钮
        close = mPopView.findViewById(R.id.close);//关闭按钮
        lis = mPopView.findViewById(R.id.lis);
        // Both buttons send the same entity, so the callback must tell them apart by the view it
        // receives. Neither handler dismisses the window, so closing is left to the callback.
        pull_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.setonClick(view,entity);
                // A cancelled Timer cannot be scheduled again, so ticks stop for good for this
                // instance.
                timer.cancel();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.setonClick(view,entity);
                timer.cancel();
            }
        });
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(backgroundDrawable);
        // Lets the window extend past the screen edges.
        setClippingEnabled(false);
        setTouchable(true);
        setOutsideTouchable(true);

        // firstTime must be set before the timer starts, because the first tick runs with zero
        // delay.
        firstTime = System.currentTimeMillis();
        timer.schedule(timerTask, 0,10);//每隔0.01秒启动一次
        //创建动画
        Animator animator = AnimatorInflater.loadAnimator(context,R.animator.xintiao);
        // The animator is bound to lis and started once here; nothing in this class stops it.
        animator.setTarget(lis);
        //启动动画
        animator.start();
    }
    private long differTime=0;
    private long startTime=0;


    private Drawable backgroundDrawable = new ColorDrawable(
            0x50000000);
    //时间定时器
    Timer timer = new Timer();
    /**
     * run executes on the Timer's background thread, so it only posts message 1 to handler rather
     * than touching views.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };
    //handler
    Handler handler = new Handler() {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:SSS");

        // The Handler's no-argument constructor binds it to the looper of the thread that creates
        // this window, and handleMessage runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long endTime = System.currentTimeMillis();
                    //截止时间为首次显示后5分钟
                    if ((firstTime + (1000 * 60 * 5)) - endTime >= 0) {
                        // The remaining time is firstTime + 300000 - now. For example, 120000 ms
                        // after init it is 180000, which is passed to the formatter. Once it drops
                        // below zero, the else branch cancels the timer and the ticks stop.
                        sdf.format(new Date((firstTime + (1000 * 60 * 5)) - endTime));
                    } else if (timer != null) {
                        timer.cancel();
                    }
                    break;
            }
        }
    };
    private boolean isPopShowing = false;
    /**
     * Receives the tapped view and the VIPType given to the constructor.
     */
    public interface OnItemClick {
        void setonClick(View v, VIPType vipType);
    }
    Context mcontext;
    VIPType entity;
    /**
     * mcontext is kept for getLatestTime's string resource, and entity for the button callbacks.
     * Both are set before init runs.
     */
    public LimitActivitiesWindow(Context context,VIPType entity) {
        super(context);
        this.mcontext=context;
        this.entity=entity;
        init(context);
    }
    /**
     * Parses an mm:ss:SSS string with a fresh formatter. On a ParseException it prints the stack
     * trace and returns 0.
     */
    private long getStringToTimeMillis(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss:SSS");
        long timeMillis = 0;
        try {
            timeMillis = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    /**
     * Formats a millisecond timestamp with the pattern stored in the time_data_format string
     * resource, which is read through mcontext on each call.
     */
    private String getLatestTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(mcontext.getResources().getString(R.string.time_data_format));
        return sdf.format(time);
    }
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;

    }

    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }


    //避免弹出在状态栏上面  显示不全
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff, Gravity.START | Gravity.TOP);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Same rule as the drop-down overloads above: on N and later with an Activity context, any
        // height that is not a positive value below the space under the anchor is replaced by that
        // space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT) {    //wrap_content的时候不处理
                if (getContentView().getContext() instanceof Activity) {
                    int contentHeight = DeviceUtil.getContentHeight((Activity) getContentView().getContext());//获取屏幕可显示内容高度
                    int[] location = new int[2];
                    anchor.getLocationOnScreen(location);//获取anchor在屏幕中的位置
                    int y = location[1] + anchor.getHeight();//获取anchor底部距离可显示内容顶部的高度
                    int availableHeight = contentHeight - y;//计算anchor距离底部的高度
                    if (getHeight() > 0 && getHeight() < availableHeight) {//popWindow设置了固定高度并且popWindow高度小于可用高度就直接展示
                        super.showAsDropDown(anchor, xoff, yoff, gravity);
                    } else {
                        //调用setheight来动态设置popWindow的高度
                        setHeight(availableHeight);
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


    /**
     * Each call flips isPopShowing. The first call shows the window at the bottom of anchor's
     * window, the next one dismisses it, and so on.
     */
    public void showPop(View anchor) {
        isTask = true;
        if (isPopShowing) {
            dismiss();

        } else {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        }
        isPopShowing = !isPopShowing;
    }


}
