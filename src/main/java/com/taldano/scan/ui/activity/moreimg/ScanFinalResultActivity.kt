/*
 * Shows scanned images passed in through the "imgPath" extra, turns them into one PDF as soon as
 * the screen is created, records and previews that PDF, and lets the user share it. onCreate picks
 * the output folder and then calls initView, which reads the extra and calls addImg; addImg lays
 * out one image per path and then calls toPDF. toPDF stores the timestamped output path in
 * pdf_address, and its success callback saves a database record and loads the file into the PDF
 * viewer. share later reads the same pdf_address, so the PDF is always built before the share
 * button can be used.
 */
package com.taldano.scan.ui.activity.moreimg

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.taldano.scan.R
import com.taldano.scan.api.DBApi
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.entity.db.IdentifyLibInfo
import com.taldano.scan.utils.DateUtil
import com.taldano.scan.utils.PdfItextUtil
import com.taldano.scan.utils.ScreenUtils
import com.taldano.scan.utils.StatusBarUtil
import com.taldano.scan.weight.WaterMarkView
import com.gyf.immersionbar.ImmersionBar
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.itextpdf.text.DocumentException

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ScanFinalResultActivity : AppCompatActivity() {

    // 要保存的文件
    var PDF_ADDRESS = Environment.getExternalStorageDirectory().absolutePath + File.separator + "MyPdf"
    /**
     * Full path of the PDF built by toPDF; it stays empty until toPDF runs and is then read by the
     * callback, share and info.
     */
    var pdf_address: String = ""

    private var imgList: ArrayList<String>? = null
    private val bpList = ArrayList<Bitmap>()

    /**
     * 设置状态栏颜色
     */
    open fun setStatusBar() {
        //设置 android6.0 以上状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置沉浸式透明状态栏
            if (isUseFullScreenMode) {
                StatusBarUtil.transparencyBar(this)
            } else {
                StatusBarUtil.setStatusBarColor(this, statusBarColor)
            }

            //是否把状态栏字体及图标颜色设置为深色
            if (isUseBlackFontWithStatusBar) {
                StatusBarUtil.setLightStatusBar(this, true, isUseFullScreenMode)
            }
        }
    }

    /**
     * These three getters return fixed values, so setStatusBar always takes the color_black branch
     * and always asks for dark status bar icons without full-screen mode.
     */
    protected val statusBarColor: Int
        get() = com.taldano.scan.R.color.color_black

    protected val isUseFullScreenMode: Boolean
        get() = false

    protected val isUseBlackFontWithStatusBar: Boolean
        get() = true

    companion object {
        fun start(activity: Activity, list: ArrayList<String>?) {
            val intent = Intent(activity, ScanFinalResultActivity::class.java)
            // The key must match the one read in initView; the list holds the image paths, each
            // parsed as a Uri in addImg.
            intent.putExtra("imgPath", list)
            activity.startActivity(intent)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_final_result)

        // Above Q, that is Android 11 and later, the PDF goes to the app's own external files
        // folder. Earlier versions keep the shared storage root set in the field's initializer.
        // This must run before initView, because toPDF reads PDF_ADDRESS.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            PDF_ADDRESS = getExternalFilesDir(null)!!.getAbsolutePath() + File.separator + "MyPdf"
        }

        initView()
        // Runs after the layout is built and sets the status and navigation bars to white with
        // dark icons.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(false)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.color_white)
                .navigationBarColor(R.color.color_white)
                .init()
    }

    fun initView() {
        findViewById<View>(R.id.title_view).findViewById<View>(R.id.rr_home_msg).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title).setText("扫描结果")
        findViewById<View>(R.id.view).visibility = View.GONE

        // imgList is force-unwrapped in addImg, so starting this activity without the "imgPath"
        // extra throws.
        imgList = intent.getStringArrayListExtra("imgPath")
        // addImg also starts the PDF build, so the PDF exists by the time the click listeners
        // below are attached.
        addImg()

        // 添加水印
        initWaterMarkView()

        findViewById<TextView>(R.id.share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                share()
            }
        })
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun addImg() {
        imgList!!.forEachIndexed { index, path ->
            val imageView = ImageView(this)
            // Each image is half the screen height and stretched to fill it. With a 2000 px screen
            // and three paths, llImg gets three 1000 px images, each followed by a 10 px white
            // spacer, making six child views.
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this) / 2)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageURI(Uri.parse(path))
            findViewById<LinearLayout>(R.id.llImg).addView(imageView)
            var view = View(this)
            view.setBackgroundColor(resources.getColor(R.color.color_white))
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10)
            findViewById<LinearLayout>(R.id.llImg).addView(view)
        }
        toPDF()
    }

    /**
     * 使用第三方app查看
     * @param pdfFile
     */
    private fun viewPDFByApp(pdfFile: File) {
        //但从7.0开始直接使file:///xxx去访问一个文件就会抛异常，需要做一下适配，代码如下:
        //7.0 抛出异常 android.os.FileUriExposedException:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                method.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf")
        startActivity(intent)
    }

    fun toPDF() {

        // mkdirs creates any missing parent folders of the output directory.
        val file = File(PDF_ADDRESS)
        if (!file.exists()) {
            file.mkdirs()
        }
        val d = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss")
        // The name is "PDF_" plus the current time to the second, for example
        // PDF_yyyyMMdd_HHmmss.pdf inside PDF_ADDRESS.
        pdf_address = PDF_ADDRESS + File.separator + "PDF_" + sdf.format(d) + ".pdf"
        try {
            PdfItextUtil(pdf_address)
                    .addImageToPdfCenterH(imgList, 500f, 600f, object : PDFCallback {
                        override fun ok(resultFile: File) {

                            // The record is written before the viewer starts loading the file.
                            insertOrUpdateScan()

                            findViewById<PDFView>(R.id.myPdfview).fromFile(File(pdf_address))
                                    .enableSwipe(true) // 是否允许翻页，默认是允许翻页
                                    .swipeHorizontal(false) // 设置翻页的模式是否水平 ，默认false
                                    .enableDoubletap(true) // 是否支持双击放大，默认是true
                                    .defaultPage(0) // 设置默认显示第几页
                                    .enableAnnotationRendering(false) // 是否渲染注释
                                    .password(null)
                                    .scrollHandle(null)
                                    .onPageChange(object : OnPageChangeListener {
                                        override fun onPageChanged(page: Int, pageCount: Int) {
                                        }
                                    })
                                    .onLoad(object : OnLoadCompleteListener {
                                        override fun loadComplete(nbPages: Int) {
                                            // The toast shows the page count reported by the
                                            // viewer, so a three-image PDF would show the message
                                            // followed by 3.
                                            Toast.makeText(this@ScanFinalResultActivity, "加载完成$nbPages", Toast.LENGTH_SHORT).show()
                                        }
                                    }) // called after document is loaded and starts to be rendered
                                    .load()
                        }
                    })
                    ?.close()
        } catch (e: IOException) {
            e.printStackTrace()
            // A failure only shows a toast. pdf_address still holds the path that was attempted,
            // even though no file may exist there.
            Toast.makeText(this, "PDF生成失败", Toast.LENGTH_SHORT).show()
        } catch (de: DocumentException) {
            de.printStackTrace()
            Toast.makeText(this, "PDF生成失败", Toast.LENGTH_SHORT).show()
        }
    }

    fun share() {
        val sharedFile : File = File(pdf_address)

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        var fileToShareUri: Uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            PdfItextUtil.getFileProvider(this, sharedFile)
        } else {
            Uri.fromFile(sharedFile)
        }

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileToShareUri)
        shareIntent.type = "application/pdf"
        // This lets the app that receives the share read the content Uri without holding its own
        // storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(shareIntent, "share to"))
        } catch (ex: ActivityNotFoundException) {
        }
    }

    fun initData() {}

    private fun initWaterMarkView() {
        val wmv = findViewById<WaterMarkView>(R.id.water_mark_view)
        // The watermark text comes from fixed literals, not from the current user or the current
        // time.
        wmv.setUserName("文字识别", "2020.10.19", "12345678900")
        WaterMarkView(this)
    }

    internal fun insertOrUpdateScan() {
        val infoPdf = info()
        // words holds only the file name, while imgPath holds the full path.
        infoPdf.words = File(pdf_address).name
        // The shared StrConstant.IS_IDENTIFY flag is set only after the insert call returns.
        DBApi.insert(this, infoPdf)
        StrConstant.IS_IDENTIFY = true
    }

    private fun info(): IdentifyLibInfo {
        val record = IdentifyLibInfo()
        // The record's imgPath holds the PDF path, not an image path, and its type marks it as a
        // scan entry.
        record.imgPath = pdf_address
        record.type = StrConstant.IDENTIFY_SCAN
        record.createTime = DateUtil.getCurrentDate()
        return record
    }
}
