/*
 * Shows one picture whose address comes in the "picUrl" extra. The image view is given the address
 * as a URI right away, and an address starting with "http" is also fetched on a background thread.
 * That thread decodes the response into a Bitmap and passes it to mHandler in a message with what
 * set to 1. The handler runs on the main thread, stores the bitmap and has Glide put it into the
 * image view. onDestroy drops messages that have not been delivered and recycles the stored
 * bitmap.
 */
package com.taldano.scan.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Message
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taldano.bluelagoon.utils.StatusBarUtils
import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.utils.StringUtil
import kotlinx.android.synthetic.main.activity_photo.*
import java.net.HttpURLConnection
import java.net.URL

class ShowPhotoActivity : BaseActivity() {
    var picUrl: String = ""
    private var bitmap: Bitmap? = null
    override fun initData() {
        // The !! makes a missing extra throw a NullPointerException before anything is shown.
        picUrl = intent?.getStringExtra("picUrl")!!
        imageView?.setImageURI(Uri.parse(picUrl))
        // The image view shows only local pictures itself; a remote address is downloaded.
        if (picUrl.startsWith("http")) setData()
    }

    fun getBitmap(): Bitmap? {
        return bitmap
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    /**
     * Built during construction, this handler is tied to the main thread's looper and may touch
     * imageView. Messages with any other what value are ignored.
     */
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                bitmap = msg.obj as Bitmap?
                Glide.with(this@ShowPhotoActivity)
                    .load(bitmap)
                    .apply(RequestOptions())
                    .into(imageView)
            }
        }
    }


    private fun setData() {
        // Returns early when StringUtil.isNull matches the address, so no thread is started.
        if (StringUtil.isNull(picUrl)) return
        object : Thread() {
            override fun run() {
                try {
                    val conn = URL(picUrl).openConnection() as HttpURLConnection
                    conn.setRequestMethod("GET")
                    conn.setConnectTimeout(5000)
                    // Any status other than 200 leaves the picture as it is and sends no message.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // decodeStream can return null for undecodable data; that null is sent on
                        // and Glide shows nothing for it.
                        val bitmap = BitmapFactory.decodeStream(conn.getInputStream())
                        val message = Message.obtain()
                        message.obj = bitmap
                        message.what = 1
                        mHandler.sendMessage(message)
                    }
                } catch (e: Exception) {
                    // Failures, such as a connect that takes longer than 5000 ms, are only
                    // printed, and no message reaches the handler.
                    e.printStackTrace()
                }

            }
        }.start()
    }


    override fun initView() {
        setSupportActionBar(toolbar)
        StatusBarUtils.darkMode(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setNavigationOnClickListener {
            finish()
        }
    }

    override fun startAction() {

    }

    override fun layoutID(): Int {
        return R.layout.activity_photo
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        bitmap?.recycle()
    }


}
