/*
 * Shows a centered XPopup dialog with a notice paragraph in which two bracketed agreement titles
 * are coloured and tappable; each title opens WebActivity with its own title and page. The confirm
 * and cancel buttons forward to an OnDismissPop callback, which decides whether the dialog closes.
 */
package com.taldano.scan.weight;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.taldano.scan.R;
import com.taldano.scan.web.WebActivity;
import com.lxj.xpopup.core.CenterPopupView;

public class PrivacyDialog extends CenterPopupView {

    private Context mContext;
    private TextView tvContent;
    private TextView tvYes;
    private TextView tvCancel;
    OnDismissPop dismissPop;

    public PrivacyDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * mContext is read when the span is tapped, after the constructor has set it.
     */
    ClickableSpan clickableSpan1 = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            WebActivity.start(mContext, "用户协议", "https://api.app-site.example/file/app_aggre/1_2.html");
        }
    };
    ClickableSpan clickableSpan2 = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            WebActivity.start(mContext, "隐私协议", "https://api.app-site.example/file/app_aggre/2_4.html");
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        tvYes = findViewById(R.id.btnKnow);
        tvCancel = findViewById(R.id.btnCancel);
        tvContent = findViewById(R.id.tvContent);

        // dismissPop must be set with setDismissPop before a button is tapped, because it is
        // called without a check.
        tvYes.setOnClickListener(v -> dismissPop.dismiss());
        tvCancel.setOnClickListener(v -> dismissPop.cancel());

        SpannableStringBuilder pageString = new SpannableStringBuilder();
        pageString.append("请你务必谨慎阅读、充分理解“服务与隐私政策”各条款,包括但不限于:为了向你提供文件存储、内容分享等服务,我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n" +
                "你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击同意开始接受我们的服务。");

        //改变某一段文字的颜色
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorBtnMain));
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorBtnMain));
        // Each span covers the first occurrence of its title found by indexOf. The end is start +
        // 6, the length of the six-character title. If the text no longer contains a title,
        // indexOf returns -1 and setSpan throws IndexOutOfBoundsException.
        pageString.setSpan(foregroundColorSpan1, pageString.toString().indexOf("《用户协议》"), pageString.toString().indexOf("《用户协议》") + "《用户协议》".length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pageString.setSpan(foregroundColorSpan2, pageString.toString().indexOf("《隐私政策》"), pageString.toString().indexOf("《隐私政策》") + "《隐私政策》".length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置可以点击字符串
        pageString.setSpan(clickableSpan1, pageString.toString().indexOf("《用户协议》"), pageString.toString().indexOf("《用户协议》") + "《用户协议》"
                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The clickable spans cover the same ranges as the colour spans, so the coloured text is
        // exactly the tappable text.
        pageString.setSpan(clickableSpan2, pageString.toString().indexOf("《隐私政策》"), pageString.toString().
                indexOf("《隐私政策》") + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(pageString);
        // Without LinkMovementMethod, the TextView would not deliver taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void setDismissPop(OnDismissPop dismissPop) {
        this.dismissPop = dismissPop;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_privacy_layout;
    }

    public interface OnDismissPop {
        void dismiss();

        void cancel();
    }
}
