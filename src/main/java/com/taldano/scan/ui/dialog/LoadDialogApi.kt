/*
 * Shows and hides one shared loading dialog with a message and a looping Lottie animation. Callers
 * take the object from getInstance and call showDialog, which replaces any visible dialog with a
 * new one, and later call dismiss. mDialog always refers to the latest dialog built.
 */
package com.taldano.scan.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.taldano.scan.R
import com.taldano.scan.utils.StringUtil

class LoadDialogApi {

    var mDialog: Dialog? = null
    private var lottieView: LottieAnimationView? = null

    /**
     * Each call builds a new Dialog; a previous one still on screen is dismissed first. The
     * dialog's window is resized to full width.
     */
    fun showDialog(context: Context, str: String) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_progress_view, null)
        if (isShowing) mDialog?.dismiss()
        mDialog = Dialog(context, R.style.dialog)
        mDialog!!.setContentView(view)
        val window: Window = mDialog!!.window!!
        val lp: WindowManager.LayoutParams = window.getAttributes()
        window.decorView.setPadding(0, 0, 0, 0)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        mDialog!!.setCanceledOnTouchOutside(true)
        val progressMessage: TextView? = view.findViewById(R.id.progress_message)
        // A message that StringUtil.isNull rejects falls back to the default wait text.
        if (!StringUtil.isNull(str)) {
            progressMessage?.setText(str)
        } else {
            progressMessage?.setText("识别中，请稍等...")
        }
        lottieView = view.findViewById(R.id.lottie_read_book)
        // The image folder is set before the animation JSON is loaded from assets, so the images
        // it refers to are looked up under assets/image.
        lottieView?.setImageAssetsFolder("image");
        lottieView?.loop(true)

        lottieView?.setAnimation("load_lottie.json");
        lottieView?.playAnimation();
        show()
    }

    internal fun show() {
        if (!isShowing) {
            mDialog?.show()
        }
    }


    fun dismiss() {
        // mDialog is asserted non-null, so dismiss must not be called before the first showDialog.
        if (mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
        lottieView?.cancelAnimation();
    }

    internal val isShowing: Boolean
        get() = if (mDialog == null) {
            false
        } else mDialog!!.isShowing

    companion object {
        private var instance: LoadDialogApi? = null
        /**
         * Created lazily on the first call and reused afterwards, so every caller shares the same
         * mDialog.
         */
        fun getInstance(): LoadDialogApi {
            if (instance == null) {
                instance = LoadDialogApi()
            }
            return instance!!
        }
    }
}
