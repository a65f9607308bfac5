/*
 * Home tab with three entries: camera capture in text-recognition mode, a single-image album
 * picker launched through the hosting activity, and the text translation screen. getInstance
 * stores the given title in the arguments bundle.
 */
package com.taldano.scan.ui.fragment

import android.os.Bundle
import android.view.View

import com.taldano.scan.R
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.base.BaseFragment
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.TextTranslateActivity

/**
 * 首页：拍图识字、相册识别、文本翻译三个入口。
 */
class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Arguments are kept across fragment recreation, unlike constructor parameters.
         */
        fun getInstance(title: String): HomeFragment {
            return HomeFragment().apply {
                arguments = Bundle().apply { putString("title", title) }
            }
        }
    }

    override fun getLayoutID() = R.layout.fragment_home

    override fun initView(view: View) {
        view.findViewById<View>(R.id.tvCamera).setOnClickListener {
            // activity!! throws if the fragment is detached when the tap arrives.
            CameraActivity.start(activity!!, StrConstant.IDENTIFY_TXT)
        }
        // The picker is opened from the activity, so its result reaches HomeActivity.onPictureSelected
        view.findViewById<View>(R.id.tvAlbum).setOnClickListener {
            (activity as BaseActivity).selectPicture(1, false, 0, 0, 0, 0, false, true)
        }
        view.findViewById<View>(R.id.tvTranslate).setOnClickListener {
            TextTranslateActivity.startActivity(activity!!)
        }
    }

    override fun lazyLoad() {
    }
}
