// Stand-in for PromptDialog (me.leefeng.promptlibrary), not served by any registry: a loading overlay over the activity.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private FrameLayout overlay;
    private TextView textView;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows a spinner with the text over the activity's content; taps underneath are blocked. */
    public void showLoading(String text) {
        if (overlay == null) {
            float dp = activity.getResources().getDisplayMetrics().density;
            overlay = new FrameLayout(activity);
            overlay.setClickable(true);
            overlay.setBackgroundColor(0x33000000);
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int pad = (int) (16 * dp);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(8 * dp);
            box.setBackground(bg);
            box.addView(new ProgressBar(activity));
            textView = new TextView(activity);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(0, (int) (8 * dp), 0, 0);
            box.addView(textView);
            overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        textView.setText(text);
        if (overlay.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }
}
