/*
 * Base fragment that delays its first data load until the view exists and the fragment is visible.
 * onViewCreated marks the view ready and calls initView. Both it and setUserVisibleHint(true) then
 * try lazyLoadDataIfPrepared, which uses the hasLoadData flag to run lazyLoad once. Later show
 * events from onHiddenChanged go to resLazyLoad instead. Permissions are handled as in the
 * activity base, and PictureSelector is launched from the fragment with CHOOSE_REQUEST so results
 * return to this onActivityResult and on to onPictureSelected.
 */
package com.taldano.scan.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.taldano.scan.R
import com.taldano.scan.manager.GlideEngine
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.camera.CustomCameraType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment(), EasyPermissions.PermissionCallbacks {

    /**
     * 视图是否加载完毕
     */
    private var isViewPrepare = false
    /**
     * 数据是否已经加载过
     */
    private var hasLoadData = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the view is not attached here; the fragment manager adds
        // the returned view to container.
        return inflater.inflate(getLayoutID(), null)
    }

    /**
     * 被viewpager引用后系统会主动调用
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // In a ViewPager the hint can arrive before the view exists; isViewPrepare is then still
        // false and the load waits for onViewCreated.
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be true before the check below; initView runs first so lazyLoad can rely on the
        // views being set up.
        isViewPrepare = true
        initView(view)
        lazyLoadDataIfPrepared()
    }

    private fun lazyLoadDataIfPrepared() {
        // All three must hold. Outside a ViewPager userVisibleHint keeps its default true, so
        // onViewCreated alone triggers lazyLoad. Inside one, an off-screen page loads only when it
        // becomes visible. hasLoadData is never cleared, so this path runs lazyLoad once per
        // instance.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }

    /**
     * 视图已绘制，进行处理
     */
    abstract fun initView(view: View)

    /**
     * 视图初始化完毕，可操作视图
     */
    abstract fun lazyLoad()

    /**
     * fragment再次显示时的一些操作, 耗时的任务，请异步
     */
    open fun resLazyLoad() {}

    abstract fun getLayoutID(): Int

    /**
     * Calls lazyLoad directly and skips the hasLoadData check, so lazyLoad can run more than once.
     */
    private val mRetryClickListener = View.OnClickListener { lazyLoad() }

    open fun getMRetryClickListener(): View.OnClickListener {
        return mRetryClickListener
    }

    /**
     * fragment在隐藏或者展示时触发的回调是onHiddenChanged()，参数hidden为当前fragment的隐藏状态，
     * 若为true则为隐藏，false即为展示
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only show transitions from hide/show transactions reach resLazyLoad; setUserVisibleHint
        // changes do not.
        if (!hidden) {// fragment显示
            resLazyLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions dispatch to this fragment's onPermissionsGranted and
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.i(
            "EasyPermissions",
            "获取成功的权限$perms"
        )

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Same joining as the activity: one permission per line, with the final newline removed,
        // so "A\nB\n" becomes "A\nB".
        val buffer = StringBuffer()
        for (s in perms) {
            buffer.append(s)
            buffer.append("\n")
        }
        buffer.replace(buffer.length - 1, buffer.length, "")
        //是否有某些权限被拒绝并不再提醒
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The toast uses the host activity as its context while the dialog is built from the
            // fragment; only permanently denied permissions reach this point.
            Toast.makeText(activity, "已拒绝权限" + buffer + "并不再询问", Toast.LENGTH_SHORT).show()
            //跳转到系统设置权限页面

            AppSettingsDialog.Builder(this)
                .setRationale("此功能需要${buffer}权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build()
                .show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful CHOOSE_REQUEST results are passed on; anything else stops after super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val result = PictureSelector.obtainMultipleResult(data)
                onPictureSelected(result)
            }
        }
    }

    /**
     * Subclasses override this. A compressed item reports its compressed path even if it was also
     * cropped, because that branch is checked first.
     */
    protected open fun onPictureSelected(result: List<LocalMedia>) {
        for (media in result) {
            //原图~路径
            val path = media.path
            //是否压缩
            if (media.isCompressed) {
                //压缩~路径
                val compressPath = media.compressPath
            } else if (media.isCut) {
                //裁剪后路径
                val cutPath = media.cutPath
            }
        }
    }

    open fun openCamera(
        isCrop: Boolean,
        ratioX: Int, ratioY: Int,
        width: Int, height: Int
    ) {
        // Created from the fragment so the result comes back to this fragment's onActivityResult.
        // activity!! throws if the fragment is detached, so call this only while attached.
        PictureSelector.create(this)
            .openCamera(PictureConfig.TYPE_IMAGE)
            .imageFormat(PictureMimeType.PNG)
            .enableCrop(isCrop)
            .cropWH(width, height)
            .withAspectRatio(ratioX, ratioY)
            .scaleEnabled(true)
            .rotateEnabled(true)
            .compress(true)
            .compressSavePath(activity!!.cacheDir.path)
            .minimumCompressSize(500)
            .theme(R.style.picture_default_style)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    open fun selectPicture(
        maxSelectNum: Int, isCrop: Boolean,
        ratioX: Int, ratioY: Int,
        width: Int, height: Int, isCamera: Boolean
    ) {
        // Unlike the activity version, this always previews images and passes
        // BUTTON_STATE_ONLY_CAPTURE for the camera button. The rest matches it: selection mode
        // from maxSelectNum (1 single, more multiple), four columns, no GIFs, PNG output, and
        // compression into the host activity's cacheDir.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .setButtonFeatures(CustomCameraType.BUTTON_STATE_ONLY_CAPTURE)
            .imageSpanCount(4)
            .selectionMode(if (maxSelectNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
            .maxSelectNum(maxSelectNum)
            .previewImage(true)
            .isGif(false)
            .isCamera(isCamera)
            .imageFormat(PictureMimeType.PNG)
            .enableCrop(isCrop)
            .cropWH(width, height)
            .withAspectRatio(ratioX, ratioY)
            .scaleEnabled(true)
            .rotateEnabled(true)
            .compress(true)
            .compressSavePath(activity!!.cacheDir.path)
            .minimumCompressSize(500)
            .theme(R.style.picture_default_style)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

}
