/*
 * Shows a centered XPopup dialog built from dialog_permission_layout; its confirm and cancel
 * buttons forward to an OnDismissPop callback, which decides what happens next.
 */
package com.taldano.scan.weight;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldano.scan.R;
import com.lxj.xpopup.core.CenterPopupView;

public class PermissionDialog extends CenterPopupView {

    private Context mContext;
    private TextView tvContent;
    private TextView tvYes;
    private TextView tvCancel;
    OnDismissPop dismissPop;

    public PermissionDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    protected void onCreate() {
        // By the time onCreate runs, the layout from getImplLayoutId has been inflated, so
        // findViewById finds the buttons.
        super.onCreate();
        tvYes = findViewById(R.id.btnKnow);
        tvCancel = findViewById(R.id.btnCancel);
        tvContent = findViewById(R.id.tvContent);

        // setDismissPop must be called before the buttons are tapped, because dismissPop is used
        // without a check. The dialog does not close itself here.
        tvYes.setOnClickListener(v -> dismissPop.dismiss());
        tvCancel.setOnClickListener(v -> dismissPop.cancel());
    }

    public void setDismissPop(OnDismissPop dismissPop) {
        this.dismissPop = dismissPop;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_permission_layout;
    }

    public interface OnDismissPop {
        void dismiss();

        void cancel();
    }
}
