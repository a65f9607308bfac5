/*
 * Lists the saved file records and offers buttons that open the camera, crop and full file-list
 * screens. onResume reloads the records from DBApi and switches between the list and an empty
 * view. A picked picture's path is stored in filePath and sent to CropImageActivity. Text
 * recognition goes through recognize and the listener to initentText, which turns the result into
 * an intent for IdentifyResultActivity. The loading dialog opened in recognize is closed on both
 * the success path and the error path.
 */
package com.taldano.scan.ui.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.GeneralResult
import com.taldano.scan.R
import com.taldano.scan.api.DBApi
import com.taldano.scan.base.BaseFragment
import com.taldano.scan.bean.GeneralResultBean
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.manager.IdentifyManager
import com.taldano.scan.manager.ImageListener
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.CropImageActivity
import com.taldano.scan.ui.activity.FileListActivity
import com.taldano.scan.ui.activity.IdentifyResultActivity
import com.taldano.scan.ui.adapter.FileLibraryAdapter
import com.taldano.scan.ui.dialog.LoadDialogApi
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.fragment_lib.*

import java.util.ArrayList

class FileLibraryFragment :BaseFragment(), FileLibraryAdapter.OnLisenter {

    companion object{
        /**
         * The title goes into a field on this instance, not into the empty Bundle, so only the
         * instance built here carries it.
         */
        fun getInstance(title: String) : FileLibraryFragment{
            return FileLibraryFragment().apply {
                arguments = Bundle()
                mTitle = title
            }
        }
    }

    private var mTitle = ""
    private var titleView: View? = null
    /**
     * Built on first use in initView with an empty list; activity!! throws if the fragment is not
     * attached by then.
     */
    private val mAdapter by lazy { FileLibraryAdapter(activity!!, ArrayList(), R.layout.item_lib)}


    override fun getLayoutID() = R.layout.fragment_lib

    override fun initView(view: View) {
        recyclerView?.adapter = mAdapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        titleView = view.findViewById(R.id.fl_title)
        mAdapter.setOnLisenter(this)
        titleView?.visibility = View.GONE
        iv_left?.visibility = View.INVISIBLE
        tv_title.text = "我的文件"
        tvText.setOnClickListener {
            CameraActivity.start(activity!!, StrConstant.IDENTIFY_TXT)
        }
        tvZhengJian.setOnClickListener {
            CameraActivity.start(activity!!, StrConstant.IDENTIFY_TXT)
        }
        tvTranslate.setOnClickListener {
            openCamera(false, 0, 0, 1080, 1920)
        }
        tvScan.setOnClickListener {
            CameraActivity.start(activity!!, StrConstant.IDENTIFY_SCAN)
        }
        moreFile.setOnClickListener{
            FileListActivity.start(activity!!)
        }

    }

    /**
     * Reads the records again on every resume, so records saved while this fragment was hidden
     * appear on return; a null or empty result shows the empty view instead.
     */
    override fun onResume() {
        super.onResume()
        val list = DBApi.selectAll(activity!!)
        if (list == null || list.size == 0) {
            empty()
        } else {
            recyclerView?.visibility = View.VISIBLE
            view_nodata?.visibility = View.GONE
            mAdapter?.setData(list)
        }
    }

    override fun empty() {
        view_nodata?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    override fun resLazyLoad() {
        super.resLazyLoad()
        // The shared IS_IDENTIFY flag is cleared right after use, so lazyLoad runs once per time
        // the flag is set true.
        if (StrConstant.IS_IDENTIFY) {
            lazyLoad()
            StrConstant.IS_IDENTIFY = false
        }
    }

    override fun lazyLoad() {

    }

    /**
     * Only the first selected item is used; from Android Q on, androidQToPath is read instead of
     * path.
     */
    override fun onPictureSelected(list: List<LocalMedia>) {
        super.onPictureSelected(list)
        Log.i("sssssssdd","path==" + list[0].compressPath)
        filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list[0].androidQToPath

        } else {
            list[0].path
        }
        val filePaths= ArrayList<String>()
       // The path is wrapped in a one-element list because CropImageActivity.start takes a list.
       filePaths.add(filePath)
        CropImageActivity.start(activity,filePaths,StrConstant.IDENTIFY_TXT)

    }

    /**
     * Holds the last picked path, empty until a pick, and initentText sends it as the "path"
     * extra.
     */
    var filePath = ""

    private fun recognize(absolutePath: String) {
        // The dialog is shown before the OCR call starts; onResult and onError each dismiss it.
        LoadDialogApi.getInstance().showDialog(context!!, "")
        IdentifyManager.recognizeGeneralBasic(context!!, absolutePath,
            listener
        )
    }


    private val listener = object : ImageListener {
        override fun <T> onResult(it: T) {
            initentText(it!!)

        }

        override fun onError(error: OCRError) {
            Toast.makeText(
                activity,
                "识别出错~~" + error.errorCode,
                Toast.LENGTH_SHORT
            ).show()
            LoadDialogApi.getInstance().dismiss()
        }
    }

    private fun initentText(it: Any) {
        val intent = Intent(activity, IdentifyResultActivity::class.java)
        // Only a GeneralResult adds the "bean" extra; for any other type the intent is sent
        // without it. With two word entries, words ends up holding their two strings in order, and
        // a null entry or null words throws through !!.
        when (it) {
            is GeneralResult -> {
                val wordsResults = it.wordList
                val words = arrayListOf<String>()
                wordsResults?.forEach { it ->
                    words.add(it?.words?.toString()!!)
                }
                intent.putExtra("bean", GeneralResultBean(words))
            }
        }
        LoadDialogApi.getInstance().dismiss()
        intent.putExtra("index", StrConstant.IDENTIFY_TXT)
        intent.putExtra("path", filePath)
        startActivity(intent)
    }


}
