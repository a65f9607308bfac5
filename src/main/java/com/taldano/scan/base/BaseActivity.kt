/*
 * Base activity that fixes the setup order for subclasses and handles runtime permissions and
 * image picking. onCreate styles the status bar and sets the layout from layoutID(). It then
 * registers with the app manager and calls initData, initView and startAction in that order.
 * Permission results go to EasyPermissions, which calls back onPermissionsGranted or
 * onPermissionsDenied here. selectPicture and openCamera both launch PictureSelector with
 * CHOOSE_REQUEST, so their successful results come back through onActivityResult into
 * onPictureSelected, which subclasses override.
 */
package com.taldano.scan.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.taldano.bluelagoon.api.AppManager
import com.taldano.scan.R
import com.taldano.scan.manager.GlideEngine
import com.taldano.scan.utils.StatusBarUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Shared AppManager instance: this activity is added to it in onCreate and passed to its
     * finishActivity in onDestroy.
     */
    private val appManager = AppManager.appManager

    /**
     * Runs last in onCreate, after initData and initView, and again each time the retry listener
     * is clicked, so it must cope with repeated calls.
     */
    abstract fun startAction()

    /**
     * Layout resource id handed to setContentView in onCreate.
     */
    abstract fun layoutID(): Int

    abstract fun initData()

    abstract fun initView()

    private fun initListener() {

    }

    /**
     * Acts only on API 23 (M) and above; below that the status bar keeps its theme styling.
     * Full-screen mode makes the bar transparent, otherwise it is tinted with getStatusBarColor(),
     * and dark icons are then requested with the full-screen flag passed along.
     */
    open fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this)
            } else {
                StatusBarUtil.setStatusBarColor(this, getStatusBarColor())
            }
            if (isUseBlackFontWithStatusBar()) {
                StatusBarUtil.setLightStatusBar(
                    this,
                    true,
                    isUseFullScreenMode()
                )
            }
        }
    }

    /**
     * 决定状态栏使用的颜色
     */
    protected open fun getStatusBarColor(): Int {
        // Returns a color resource id (R.color), not a resolved ARGB value; overrides should do
        // the same because it goes straight to setStatusBarColor.
        return R.color.color_white
    }

    /**
     * 决定是否使用黑色字体
     *
     * @return false 表示不使用黑色字体; true 表示使用黑色字体
     */
    protected open fun isUseBlackFontWithStatusBar(): Boolean {
        return true
    }

    /**
     * 决定是否使用全屏模式
     *
     * @return false, 表示不使用全屏模式; true: 表示使用全屏模式
     */
    protected open fun isUseFullScreenMode(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so the status bar styling is applied
        // before the layout is set.
        setStatusBar()
        super.onCreate(savedInstanceState)
        setContentView(layoutID())
        appManager.addActivity(this)

        // Subclass hooks run in a fixed order: data first, then views, then startAction, with
        // initListener last.
        initData()
        initView()
        startAction()
        initListener()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
    }

    /**
     * Reruns startAction; subclasses get it through getMRetryClickListener to attach to their own
     * views.
     */
    private val mRetryClickListener = View.OnClickListener { startAction() }

    open fun getMRetryClickListener(): View.OnClickListener {
        return mRetryClickListener
    }

    /**
     * The Context only supplies the InputMethodManager; mEditText is the view the keyboard is
     * shown for.
     */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )

    }

    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of mEditText, so the field must be attached to a window; flag 0
        // adds no extra hide conditions.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding EasyPermissions would never call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Joins the permission names one per line, then drops the trailing newline: ["CAMERA",
        // "STORAGE"] becomes "CAMERA\nSTORAGE\n" and then "CAMERA\nSTORAGE".
        val buffer = StringBuffer()
        for (s in perms) {
            buffer.append(s)
            buffer.append("\n")
        }
        buffer.replace(buffer.length - 1, buffer.length, "")
        // Only permanently denied permissions get the toast and the dialog that leads to the app's
        // system settings; an ordinary denial ends here with nothing shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "已拒绝权限${buffer}并不再询问", Toast.LENGTH_SHORT).show()
            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要${buffer}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build()
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        appManager.finishActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for CHOOSE_REQUEST reach onPictureSelected; cancelled picks and
        // other request codes stop after super.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val result = PictureSelector.obtainMultipleResult(data)
                onPictureSelected(result)
            }
        }
    }

    /**
     * Hook for picked images that subclasses override. The compressed path is checked before the
     * crop path, so an item that is both compressed and cropped yields the compressed path.
     */
    protected open fun onPictureSelected(result: List<LocalMedia>) {
        for (media in result) {
            //原图路径
            val path = media.path
            //是否压缩
            if (media.isCompressed) {
                //压缩后路径
                val compressPath = media.getCompressPath()
            } else if (media.isCut) {
                //裁剪后路径
                val cutPath = media.getCutPath()
            }
        }
    }


    /**
     * maxSelectNum above 1 switches to multiple selection: 1 gives single mode, 9 allows up to
     * nine images. Images show four per row with GIFs excluded. Crop uses ratioX:ratioY and width
     * by height, and output is PNG compressed into cacheDir with a minimum compress size of 500.
     */
    open fun selectPicture(
        maxSelectNum: Int, isCrop: Boolean,
        ratioX: Int, ratioY: Int,
        width: Int, height: Int, isCamera: Boolean, isPreviewImage: Boolean
    ) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageSpanCount(4)
            .selectionMode(if (maxSelectNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
            .maxSelectNum(maxSelectNum)
            .previewImage(isPreviewImage)
            .isGif(false)
            .isCamera(isCamera)
            .imageFormat(PictureMimeType.PNG)
            .enableCrop(isCrop)
            .cropWH(width, height)
            .withAspectRatio(ratioX, ratioY)
            .scaleEnabled(true)
            .rotateEnabled(true)
            .compress(true)
            .compressSavePath(cacheDir.path)
            .minimumCompressSize(500)
            .theme(R.style.picture_default_style)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Same crop and compression settings as selectPicture but opens the camera directly; the shot
     * also returns under CHOOSE_REQUEST and so lands in onPictureSelected.
     */
    open fun openCamera(
        isCrop: Boolean,
        ratioX: Int, ratioY: Int,
        width: Int, height: Int
    ) {
        PictureSelector.create(this)
            .openCamera(PictureConfig.TYPE_IMAGE)
            .imageFormat(PictureMimeType.PNG)
            .enableCrop(isCrop)
            .cropWH(width, height)
            .withAspectRatio(ratioX, ratioY)
            .scaleEnabled(true)
            .rotateEnabled(true)
            .compress(true)
            .compressSavePath(cacheDir.path)
            .minimumCompressSize(500)
            .theme(R.style.picture_default_style)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

}
