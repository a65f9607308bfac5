/*
 * Shows the PDF file whose path arrives in the "path" intent extra and offers a share action for
 * that same path. The file is loaded into the PDF view by a delayed callback on handler. onDestroy
 * clears handler, so a load that is still waiting is dropped once the screen is destroyed.
 */
package com.taldano.scan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.utils.ShareUtils
import kotlinx.android.synthetic.main.activity_read_pdf.*
import java.io.File

class PDFActivity : BaseActivity() {
    private var imgPath: String? = null
    /**
     * The handler is created while the activity is constructed on the main thread, so the delayed
     * load runs there and may touch the view.
     */
    private val handler = Handler()
    companion object {
        fun start(activity: Activity,path:String?) {
            var intent = Intent(activity, PDFActivity::class.java)
            // The path may be null, and it is passed on unchecked to be read back in initView.
            intent.putExtra("path",path)
            activity.startActivity(intent)
        }
    }


    override fun initView() {
        tv_title.text = "扫描结果"
        view.visibility = View.GONE
        imgPath = intent.getStringExtra("path")
        // Loading waits two seconds after the view is set up; the file at the path is read only
        // then, unless the screen is destroyed first.
        handler.postDelayed({
            myPdfview.fromFile(File(imgPath))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null).load()
        },2000)

        share.setOnClickListener {
            // Sharing uses the path string from the intent, whether or not the delayed load has
            // run yet.
            ShareUtils.share(imgPath,this)
        }
        iv_left.setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun layoutID(): Int {
        return R.layout.activity_read_pdf
    }

    override fun startAction() {

    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
