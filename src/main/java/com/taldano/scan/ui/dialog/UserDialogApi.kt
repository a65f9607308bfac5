/*
 * Builds the privacy notice dialog once in the constructor and exposes show, dismiss and an
 * outside-touch switch over it. The notice text gets two colored, clickable ranges whose spans
 * open WebviewActivity with an "index" extra of 0 or 1. The cancel button only reacts once
 * setOnCancel has supplied a callback. It then runs that callback and dismiss, which records the
 * "is_agina" preference flag.
 */
package com.taldano.scan.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.taldano.scan.R
import com.taldano.scan.ui.activity.WebviewActivity
import com.taldano.scan.utils.SharedPreferencesUtil

/**
 * Bottom dialog with the privacy notice. Its two agreement titles open the web screen.
 */
class UserDialogApi(private val context: Context) {
    private var mDialog: Dialog? = null
    private var cancel: OnCancel? = null

    init {
        val mInflater: LayoutInflater = LayoutInflater.from(context)
        val materialView: View = mInflater.inflate(R.layout.dialog_user_xy, null)
        val btnCancel: Button = materialView.findViewById(R.id.btn_cancel)
        val llView: LinearLayout = materialView.findViewById(R.id.ll_view)
        // The dialog must exist before setCanceledOnTouchOutside below, which dereferences mDialog
        // with !!. Passing false means touching outside does not close the notice.
        mDialog = Dialog(context, R.style.custom_bottom_dialog)
        mDialog!!.setContentView(materialView)
        setCanceledOnTouchOutside(false)
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With no OnCancel set, tapping the button does nothing, not even closing the
                // dialog.
                if (cancel != null) {
                    cancel!!.dismiss()
                    dismiss()
                }
            }
        })
        val window: Window = mDialog!!.window!!
        val lp: WindowManager.LayoutParams = window.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        val textView: TextView? = materialView.findViewById(R.id.tv_text)
        textView?.text = "亲爱的用户您好！我们非常重视您的个人信息和隐私保护，为了方便您了解相关内容，我们将通过《隐私政策》向您说明。请您在使用产品前仔细阅读《服务协议》了解详细信息，如您同意，请点击“同意并继续”开始接受我们的服务"
        val text : String? = textView?.text?.toString()
        val spannableStringBuilder = SpannableStringBuilder(text)
        // Highlight and link the two agreement titles
        spannableStringBuilder.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_blue_see)), 43, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
        spannableStringBuilder.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_blue_see)), 66, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE )
        spannableStringBuilder.setSpan(TextClick1(context), 43, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(TextClick2(context), 66, 72, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The layout must contain tv_text. The earlier safe calls would skip a missing view, but
        // this line throws.
        textView!!.text = spannableStringBuilder;
        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods. Without
        // it, the titles would only be colored.
        textView.movementMethod = LinkMovementMethod.getInstance()

    }

    private class TextClick1(context: Context) : ClickableSpan() {
        var cx: Context? = null

        init {
            cx = context
        }

        override fun onClick(widget: View) {
            val intent = Intent(cx, WebviewActivity::class.java)
            // Index 0 goes with the first title range, 43 to 49.
            intent.putExtra("index", 0)
            cx?.startActivity(intent)
        }

        /**
         * super applies the default link styling, including the underline, and the color is then
         * forced to blue.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.BLUE;
        }
    }

    private class TextClick2(context: Context) : ClickableSpan() {
        var cx: Context? = null

        init {
            cx = context
        }

        /**
         * Same as TextClick1 except for the index extra of 1 that WebviewActivity receives,
         * matching the range 66 to 72.
         */
        override fun onClick(widget: View) {
            val intent = Intent(cx, WebviewActivity::class.java)
            intent.putExtra("index", 1)
            cx?.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.BLUE;
        }
    }

    fun show() {
        mDialog!!.show()
    }

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        mDialog!!.setCanceledOnTouchOutside(cancel)
    }

    fun dismiss() {
        if (mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        // The flag is written on every call, even when the dialog was not showing.
        SharedPreferencesUtil.put(context, "is_agina", true)
    }

    fun isShowing(): Boolean {
        return mDialog!!.isShowing
    }

    interface OnCancel {
        fun dismiss()
    }

    fun setOnCancel(cancel: OnCancel): Unit {
        this.cancel = cancel
    }
}
