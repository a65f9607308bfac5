/*
 * Crop screen. It decodes the first passed image path downsampled, lets the user crop it, and
 * writes the result as a JPEG file. For the two storage-only types the file becomes a new library
 * record with empty words; every other type goes on to the recognition result screen. After a
 * successful save the screen closes either way.
 */
package com.taldano.scan.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.taldano.scan.R
import com.taldano.scan.api.DBApi
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.utils.BitmapUtil
import com.taldano.scan.utils.CameraFileUtil
import com.taldano.scan.utils.DateUtil

import me.pqpo.smartcropperlib.view.CropImageView

/**
 * 图片裁剪：裁剪第一张图片，类型 15/16 直接存为记录，其余类型进入识别结果页。
 */
class CropImageActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity?, imgPaths: ArrayList<String>, type: Int?) {
            val intent = Intent(activity, CropImageActivity::class.java)
            intent.putStringArrayListExtra("imgPaths", imgPaths)
            // A null type is sent as 0, the same default initData uses when reading it back.
            intent.putExtra("type", type ?: 0)
            activity?.startActivity(intent)
        }
    }

    private var type = 0
    private var bitmap: Bitmap? = null
    private var cropImageView: CropImageView? = null

    override fun layoutID() = R.layout.activity_crop_image

    override fun initData() {
        type = intent.getIntExtra("type", 0)
        val path = intent.getStringArrayListExtra("imgPaths")?.firstOrNull()
        // Only the first path is used. A missing path or an undecodable file leaves bitmap null,
        // which save then reports as a load failure.
        if (path != null) bitmap = BitmapUtil.getCompressBm(path)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "图片裁剪"
        findViewById<View>(R.id.iv_left).setOnClickListener { finish() }
        cropImageView = findViewById(R.id.cropImageView)
        bitmap?.let { cropImageView?.setImageToCrop(it) }
        findViewById<View>(R.id.btnOk).setOnClickListener { save() }
    }

    override fun startAction() {
    }

    private fun save() {
        // crop() is reached only when a bitmap was loaded, which is also the case in which
        // initView set it into cropImageView.
        val file = if (bitmap == null) null else CameraFileUtil.compressImage(this, cropImageView!!.crop())
        if (file == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show()
            return
        }
        if (type == StrConstant.IDENTIFY_ZILIAO || type == StrConstant.IDENTIFY_ZUOYE) {
            val info = IdentifyLibInfo()
            info.imgPath = file.absolutePath
            info.type = type
            info.words = ""
            info.createTime = DateUtil.getCurrentDate()
            DBApi.insert(this, info)
            // The shared StrConstant flag is set only on this storage path, not when handing off
            // to the result screen.
            StrConstant.IS_IDENTIFY = true
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        } else {
            IdentifyResultActivity.start(this, file.absolutePath, type, false)
        }
        finish()
    }
}
