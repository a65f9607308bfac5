/*
 * Runs a portrait camera screen that takes photos or picks them from the gallery, collects their
 * file paths in imgList, and hands the list to a scan-result or crop screen. initData wires the
 * SurfaceView holder to this class, and startAction or onResume opens the camera. surfaceCreated
 * then sizes and starts the preview and enables the shutter. jpegCallback decodes each shot and
 * instoreImg saves it, then either forwards at once or, in multi-image scan mode, restarts the
 * preview and updates the thumbnail count. myCamera is shared by every lifecycle and UI method and
 * is nulled whenever it is released, which is how onResume and initCamera know to reopen it.
 */
package com.taldano.scan.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast

import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.manager.ImageLoaderManager
import com.taldano.scan.ui.activity.moreimg.ScanImageResultActivity
import com.taldano.scan.ui.adapter.CameraTypeAdapter
import com.taldano.scan.utils.CameraFileUtil
import com.taldano.scan.utils.CameraUtil
import com.taldano.scan.utils.RequestPermissionUtil
import com.luck.picture.lib.entity.LocalMedia
import com.yuyh.library.imgsel.ISNav

import kotlinx.android.synthetic.main.activity_camera.*

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

class CameraActivity : BaseActivity(), SurfaceHolder.Callback, View.OnClickListener {
    private var TAG: String = "CameraActivity"
    private var mySurfaceHolder: SurfaceHolder? = null
    private var myParameters: Camera.Parameters? = null
    private var bm: Bitmap? = null
    private var file: File? = null
    private var myCamera: Camera? = null
    /**
     * Launch mode read from the "type" extra; it decides whether results go to the scan-result
     * screen or the crop screen.
     */
    private var type: Int = 1
    /**
     * Id of the capture mode picked in the type list; it is passed on with the images and decides
     * single-shot versus multi-shot behaviour in scan mode.
     */
    private var index: Int = 0
    private var imgList: MutableList<String> = mutableListOf()
    private var idCardList: MutableList<String> = mutableListOf()

    private var lightIsOpen = false

    companion object {

        /**
         * Opens this screen with the given mode stored under the "type" extra, which initData
         * reads back with a default of 0.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }

        var SELECT_IMAGES_CODE = 1 //选择图片的requestCode
            private set
        private var IMG_PATH = "identify"
    }

    override fun getStatusBarColor(): Int = R.color.color_black

    override fun layoutID(): Int = R.layout.activity_camera

    override fun initData() {
        // Registers this activity as the surface callback; the preview cannot start until
        // surfaceCreated fires, so the shutter stays unclickable until then.
        sv_camera.setZOrderOnTop(false)
        mySurfaceHolder = sv_camera.holder
        mySurfaceHolder?.setFormat(PixelFormat.TRANSLUCENT)//translucent半透明 transparent透明
        mySurfaceHolder?.addCallback(this)
        mySurfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        photo_graph_take.setClickable(false)
        // An intent without the extra yields 0, so neither the scan tips nor scan-only branches
        // apply.
        type = intent?.getIntExtra("type", 0)!!
        if (this.type == StrConstant.IDENTIFY_SCAN) {
            llTips.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        photo_graph_take?.setOnClickListener(this)
        ivLight?.setOnClickListener(this)
        ivNext?.setOnClickListener(this)
        photo_graph_photo?.setOnClickListener(this)
        photo_graph_config?.setOnClickListener { finish() }
        ivNext?.setOnClickListener { recognize() }
        val mAdapter = CameraTypeAdapter(type)
        recyclerView.adapter = mAdapter
        recyclerView.scrollToPosition(mAdapter.getPos())

        // Switching mode discards any photos already collected, so images from different modes are
        // never sent together.
        mAdapter.setOnItemViewClickListener { position, id ->
            if (imgList.isNotEmpty()) {
                imgList.clear()
            }
            index = id
            mAdapter.setPos(position)

            if (index == StrConstant.IDENTIFY_SCAN_ONE_IMG) {//单张拍照
                photo_graph_config.visibility = View.VISIBLE
                photo_graph_take.visibility = View.VISIBLE
                ivNext.visibility = View.GONE
                photograph_img_layout.visibility = View.GONE
                recognize()
            } else {
                imgList.clear()
                photograph_img_layout.visibility = View.GONE
                tvImgNum.text = "${imgList.size}"
                photo_graph_take.visibility = View.VISIBLE
                ivNext.visibility = View.GONE
            }
        }

        // Starts index at the adapter entry whose id equals the launch type; if none matches,
        // index keeps its default of 0.
        if (mAdapter.getDatas() != null && mAdapter.getDatas().size > 0) {
            mAdapter.getDatas().let {
                for (i in it.indices) {
                    if (mAdapter.getDatas()[i].id == type) {
                        this.index = mAdapter.getDatas()[i].id
                        break
                    }
                }
            }
        }

        tvOk.setOnClickListener {
            llTips.visibility = View.GONE
        }

    }

    override fun startAction() {
        // startAction opens the camera once, and onResume reopens it only after a release has set
        // myCamera back to null.
        if (hasCamera()) {
            initCamera()
        }
        ISNav.getInstance().init(ImageLoaderManager())
    }

    override fun onResume() {
        super.onResume()
        if (myCamera == null && hasCamera()) {
            initCamera()
        }
    }

    /**
     * Reports a camera only if some activity on the device answers the standard image-capture
     * intent; it does not query the camera hardware itself.
     */
    internal fun hasCamera(): Boolean {
        return this.packageManager.queryIntentActivities(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            PackageManager.MATCH_DEFAULT_ONLY
        ).size > 0
    }

    /**
     * 初始化相机
     */
    private fun initCamera() {
        // Reuses an open camera; when CameraUtil returns none, a permission request is made
        // instead of configuring anything.
        if (myCamera == null)
            myCamera = CameraUtil.getCameraInstance(this)
        if (myCamera != null) {
            myParameters = myCamera?.getParameters()
            myParameters?.pictureFormat = PixelFormat.JPEG//设置拍照后存储的图片格式
            // Rotates saved JPEGs and the preview by 90 degrees so a portrait-held phone gives
            // upright images.
            myParameters?.set("rotation", 90)
            // The focus mode is applied only when CameraUtil offers one for these parameters.
            if (CameraUtil.getCameraFocusable(myParameters) != null)
                myParameters?.focusMode = CameraUtil.getCameraFocusable(myParameters)//设置相机连续自动聚焦

            myCamera?.setDisplayOrientation(90)//设置屏幕旋转角度 旋转90

            myCamera?.parameters = myParameters
        } else {
            RequestPermissionUtil.requestPermission(this)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.i(TAG, "surfaceCreated")
        try {
            // Without an open camera, the surface stays blank and the shutter stays unclickable.
            if (myCamera == null) return
            // The display's width and height give the aspect ratio that picture and preview sizes
            // are matched against.
            setCameraParams(myCamera!!, windowManager.defaultDisplay.width, windowManager.defaultDisplay.height)
            myCamera?.setPreviewDisplay(mySurfaceHolder)
            myCamera?.startPreview()
            photo_graph_take.setClickable(true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 设置相机的picSize 与 preSize
     */
    private fun setCameraParams(camera: Camera, width: Int, height: Int) {
        if (myCamera == null)
            myCamera = CameraUtil.getCameraInstance(this)
        if (myCamera != null) {
            myParameters = myCamera?.getParameters()
            myParameters?.pictureFormat = PixelFormat.JPEG//设置拍照后存储的图片格式
            myParameters?.set("rotation", 90)
            if (CameraUtil.getCameraFocusable(myParameters) != null)
                myParameters?.focusMode = CameraUtil.getCameraFocusable(myParameters)//设置相机连续自动聚焦

            myCamera?.setDisplayOrientation(90)//设置屏幕旋转角度 旋转90


            Log.i(TAG, "setCameraParams  width=$width  height=$height")
            // Sizes are read from and written back to the passed camera's own parameters, which
            // are applied in one set at the end.
            val parameters = camera.parameters
            // 相机支持的尺寸
            val supportedPictureSizes = parameters?.supportedPictureSizes
            // Screen height over width, so a 1080x1920 portrait display gives about 1.777,
            // comparable with landscape camera sizes measured as width over height.
            val screenRatio: Float = height.toFloat() / width
            // getProperSize falls back through several tiers; the camera's current picture size is
            // used only if it still yields null.
            var picSize = getProperSize(supportedPictureSizes!!, screenRatio) ?: run {
                Log.i(TAG, "null == picSize")
                parameters!!.pictureSize
            }
            Log.i(TAG, "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height)
            // 根据选出的PictureSize, 再从列表中选出合适的预览尺寸
            parameters?.setPictureSize(picSize.width, picSize.height)

            val preSizeList = parameters?.supportedPreviewSizes!!
            // The preview size is chosen by the same ratio rules, and it stays unchanged when no
            // size is returned.
            val preSize = getProperSize(preSizeList,screenRatio)
            preSize?.let {
                Log.i(TAG, "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height)
                parameters?.setPreviewSize(it.width, it.height)
            }

            //JPEG质量设为最高
            parameters?.jpegQuality = 100;
            if (CameraUtil.getCameraFocusable(myParameters) != null)
                myParameters?.focusMode = CameraUtil.getCameraFocusable(myParameters)//设置相机连续自动聚焦

            camera.cancelAutoFocus()//取消自动对焦
            camera.setDisplayOrientation(90)// 旋转90度显示
            camera.parameters = parameters
        } else {
            RequestPermissionUtil.requestPermission(this)
        }
    }


    /**
     * 选择合适的图片尺寸，参考屏幕
     */
    private fun getProperSize(pictureSizeList: List<Camera.Size>, screenRatio: Float): Camera.Size? {
        // Tries rules in order and returns the first list entry matching the earliest rule: exact
        // screen ratio, then 4:3 or 16:9, then a side within 100 px of screen width, then a side
        // between 620 and 820, then the last entry.
        Log.i(TAG, "screenRatio=$screenRatio")
        var result: Camera.Size? = null;
        for (size in pictureSizeList) {

            val currentRatio = size.width.toFloat() / size.height

            // Exact float match: with screenRatio 1920f/1080, a 1920x1080 size computes the same
            // quotient and is picked at once.
            if (currentRatio - screenRatio == 0f) {
                result = size
                break;
            }
        }

        if (null == result) {
            for (size in pictureSizeList) {
                val curRatio = size.width.toFloat() / size.height
                // For example, 1600x1200 gives exactly 4f/3 and is accepted here.
                if (curRatio == 4f / 3 || curRatio == 16f / 9) {
                    result = size
                    break;
                }
            }
        }

        if (null == result) {
            for (size in pictureSizeList) {
                var equalsWidth = false
                // With a 1080 px wide screen, a size whose width or height lies strictly between
                // 980 and 1180, such as 1024x768, is taken.
                if (resources?.displayMetrics?.widthPixels!! - 100 < size.width && resources?.displayMetrics?.widthPixels!! + 100 > size.width) {
                    // 宽与屏幕宽相差100以内
                    equalsWidth = true
                } else if (resources?.displayMetrics?.widthPixels!! - 100 < size.height && resources?.displayMetrics?.widthPixels!! + 100 > size.height) {
                    // 高与屏幕宽相差100以内
                    equalsWidth = true
                }
                if (!equalsWidth) continue
                result = size
                break;
            }
        }

        // 宽或高在620到820之间
        if (null == result) {
            for (size in pictureSizeList) {
                // Both bounds are exclusive, so a side of exactly 620 or 820 does not match.
                if (620 < size.width && 820 > size.width) {
                    result = size
                    break;
                } else if (620 < size.height && 820 > size.height) {
                    result = size
                    break;
                }
            }
        }

        // 极端情况，直接取最后一个尺寸
        if (null == result) {
            result = pictureSizeList.get(pictureSizeList.size - 1)
        }

        return result!!
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.i(TAG, "surfaceChanged")
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            if (myCamera != null) {
                // Clearing the callback before stopping and releasing stops further preview
                // frames, and nulling myCamera lets onResume open a fresh instance.
                myCamera?.setPreviewCallback(null)
                myCamera?.stopPreview()
                myCamera?.release()
                myCamera = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun instoreImg() {

        if (bm != null) {
            // compressImage supplies the target file; a null file ends the save with a toast and
            // nothing added to imgList.
            file = CameraFileUtil.compressImage(this, bm!!)
            if (file == null) {
                Toast.makeText(this, "file is null", Toast.LENGTH_SHORT).show();
                return
            }
            try {
                val fos = FileOutputStream(file)
                try {
                    // The stream is closed by use even if compress throws, and the photo is
                    // written as JPEG at quality 100.
                    BufferedOutputStream(fos).use { bos ->
                        bm?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                        bos.flush()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show()
                    return
                }

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show()
                return
            }

            // Also stores a copy of the bitmap in the system image collection, named after the
            // saved file.
            MediaStore.Images.Media.insertImage(contentResolver, bm, "com_${file?.name}", "des")

            // The path is added only once the file is written; a failed write returns above.
            imgList.add(file?.absolutePath!!)
            Log.i("sdfsfs", file?.absolutePath!!)

            // In scan mode the mode id decides the flow; any other launch type forwards each photo
            // as soon as it is saved.
            if (this.type == StrConstant.IDENTIFY_SCAN) {
                if (index == StrConstant.IDENTIFY_SCAN_ONE_IMG) {//识别
                    photo_graph_config.visibility = View.VISIBLE
                    photo_graph_take.visibility = View.GONE
                    photo_graph_take.isClickable = false
                    ivNext.visibility = View.GONE
                    photograph_img_layout.visibility = View.GONE
                    recognize()
                } else {
                    //停止预览并释放资源 拍照后保留图像 ,但是调用startPreview()后又变为实时影像
                    myCamera?.let {
                        it.setPreviewCallback(null)//this will halt the preview callback
                        it.stopPreview()
                        it.release()
                        myCamera = null
                    }

                    sv_camera.setZOrderOnTop(false)
                    mySurfaceHolder = sv_camera.holder
                    mySurfaceHolder?.setFormat(PixelFormat.TRANSLUCENT)//translucent半透明 transparent透明
                    mySurfaceHolder?.addCallback(this)
                    mySurfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

                    // Setting the preview display and starting it here does not wait for a new
                    // surfaceCreated, since the existing surface is reused.
                    initCamera()
                    myCamera?.setPreviewDisplay(mySurfaceHolder)
                    myCamera?.startPreview()

                    // Shows the latest shot as the thumbnail, the running image count, and the
                    // next button that sends the list on.
                    photograph_img.setImageBitmap(bm)
                    photograph_img_layout.visibility = View.VISIBLE
                    tvImgNum.text = "${imgList.size}"
                    photo_graph_take.visibility = View.VISIBLE
                    ivNext.visibility = View.VISIBLE
                }

            } else {
                photo_graph_config.visibility = View.VISIBLE
                photo_graph_take.visibility = View.GONE
                photo_graph_take.isClickable = false
                recognize()
            }
            Log.i("sssssssdd", "absolutePath==" + file?.absolutePath)
        } else {
            Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private var jpegCallback: Camera.PictureCallback = object : Camera.PictureCallback {
        // The whole JPEG is decoded at full size and handed to instoreImg through the bm field; a
        // null buffer is ignored.
        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
            if (data != null) {
                val options = BitmapFactory.Options()
                options.inSampleSize = 2
                bm = BitmapFactory.decodeByteArray(data, 0, data.size)
                instoreImg()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.photo_graph_take -> {//拍照
                if (!hasCamera()) {
                    Toast.makeText(this, "没有相机~~", Toast.LENGTH_SHORT).show()
                    return
                }
                // Does nothing when the camera is closed; the result arrives asynchronously in
                // jpegCallback.
                myCamera?.takePicture(null, null, jpegCallback)
            }
            R.id.ivLight -> {//开关
                switchLight()
            }
            R.id.photo_graph_photo -> {//相册
                // Opens the gallery picker for one image; the picked file comes back through
                // onPictureSelected.
                selectPicture(1, false, 0, 0, 720, 1280, false, true)
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun recognize() {
        // Sends nothing and keeps this screen open while no image has been collected.
        if (imgList.size > 0) {
            if (type == StrConstant.IDENTIFY_SCAN) {
                // imgList is created by mutableListOf, which on the JVM is an ArrayList, so the
                // cast holds.
                ScanImageResultActivity.start(this, imgList as ArrayList<String>, index)
            } else {
                CropImageActivity.start(this, imgList as ArrayList<String>, index)
            }
            // This screen closes after handing over, so the camera is released in onDestroy.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first path of the returned "result" list is used; an empty list throws and is
        // reported with a toast by the catch.
        if (requestCode == SELECT_IMAGES_CODE && resultCode == Activity.RESULT_OK) {//单选图片
            try {
                val pathList = data?.getStringArrayListExtra("result")
                if (pathList?.get(0) != null) {
                    file = File(pathList?.get(0)!!)
                    imgList.add(file?.absolutePath!!)
                    recognize()
                }
            } catch (e: Exception) {
                Toast.makeText(this, "图片出错~~", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (myCamera != null) {
            myCamera?.setPreviewCallback(null)
            myCamera?.stopPreview()
            myCamera?.release()
            myCamera = null
        }
    }

    override fun onPictureSelected(list: List<LocalMedia>) {
        super.onPictureSelected(list)
        // From Android 10 on the picker's Android Q path is used instead of the raw path.
        filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //android 10
            list[0].androidQToPath
        } else {
            list[0].path
        }
        file = File(filePath)
        imgList.add(filePath)
        // Mirrors the flow after taking a photo: scan multi-image mode adds the file to the
        // thumbnail strip, all other cases forward at once.
        if (this.type == StrConstant.IDENTIFY_SCAN) {
            if (index == StrConstant.IDENTIFY_SCAN_ONE_IMG) {//识别
                recognize()
            } else {
                photograph_img.setImageURI(Uri.parse(filePath))
                photograph_img_layout.visibility = View.VISIBLE
                tvImgNum.text = "${imgList.size}"
                photo_graph_take.visibility = View.VISIBLE
                ivNext.visibility = View.VISIBLE
            }
        } else {
            recognize()
        }
    }

    var filePath = ""

    /**
     * 打开或关闭手电筒
     */
    @SuppressLint("WrongConstant")
    fun switchLight() {
        // Without an open camera the torch state and icon stay unchanged.
        if (myCamera == null) {
            return
        }
        if (myCamera != null) {
            try {
                // lightIsOpen follows the icon, not the hardware: in this branch the mode is
                // flipped from its current value, so a torch already off is turned on.
                if (lightIsOpen) { //手电筒已开启
                    ivLight.setImageResource(R.mipmap.ic_light_open)
                    lightIsOpen = false
                    val myParam = myCamera!!.parameters
                    if (myParam!!.flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        myParam.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                        myCamera!!.parameters = myParam //开始闪光
                    } else {
                        myParam.flashMode = Camera.Parameters.FLASH_MODE_OFF
                        myCamera!!.parameters = myParam //关闭闪光
                    }
                } else { //手电筒关闭
                    lightIsOpen = true
                    //闪光灯的开关
                    ivLight.setImageResource(R.mipmap.ic_light_close)
                    val myParam = myCamera!!.parameters
                    // A null flash mode means the camera reports no flash, so only the flag and
                    // icon change.
                    if (myParam.flashMode != null) {
                        if (!myParam.flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            myParam.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                            myCamera!!.parameters = myParam //开始闪光
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

}
