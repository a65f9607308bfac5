/*
 * Main screen with three tabs (home, file library, mine) that swap fragments in R.id.empty_view,
 * plus a text-recognition flow for picked pictures. initData requests a Baidu OCR access token and
 * stores it in AppImpl.access_token. When BaseActivity reports picked pictures, the first one's
 * path is saved in filePath and handed to IdentifyManager; the listener then builds the intent for
 * IdentifyResultActivity or shows the error. The mLastTab field tracks the selected tab so that
 * repeated taps do nothing, and a privacy dialog appears until is_agina is stored as true.
 */
package com.taldano.scan

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.GeneralResult
import com.taldano.scan.base.BaseActivity
import com.taldano.scan.bean.GeneralResultBean
import com.taldano.scan.constant.StrConstant
import com.taldano.scan.manager.IdentifyManager
import com.taldano.scan.manager.ImageListener
import com.taldano.scan.ui.activity.CameraActivity
import com.taldano.scan.ui.activity.IdentifyResultActivity
import com.taldano.scan.ui.dialog.LoadDialogApi
import com.taldano.scan.ui.dialog.UserDialogApi
import com.taldano.scan.ui.fragment.FileLibraryFragment
import com.taldano.scan.ui.fragment.HomeFragment
import com.taldano.scan.ui.fragment.MineFragment
import com.taldano.scan.utils.SharedPreferencesUtil
import com.luck.picture.lib.entity.LocalMedia

class HomeActivity : BaseActivity() {

    private var mFragments: MutableList<Fragment>? = null
    private lateinit var mAdapter: FragmentPagerAdapter
    /**
     * Currently selected tab view; tabClick compares view ids against it to ignore repeat taps.
     */
    private var mLastTab: View? = null
    private var mPressedTime: Long = 0
    private var userDialog: UserDialogApi? = null
    /**
     * Whether the privacy notice was agreed to ("is_agina", stored by UserDialogApi).
     */
    private var isAgina: Boolean? = false
    /**
     * The result is forced non-null, so a null result throws; only a GeneralResult yields words,
     * and any other type still opens the result screen without a "bean" extra. Both branches
     * dismiss the loading dialog.
     */
    private var listener: ImageListener = object : ImageListener {
        override fun <T> onResult(it: T) {
            Log.i(TAG, "onResult=" + it)
            initentText(it!!)
        }

        override fun onError(error: OCRError) {
            Log.i(TAG, "onError=" + error)
            Toast.makeText(
                this@HomeActivity,
                "识别出错~~" + error.errorCode,
                Toast.LENGTH_SHORT
            ).show()
            LoadDialogApi.getInstance().dismiss();
        }
    }
    var filePath: String = ""

    override fun layoutID(): Int {
        return R.layout.activity_home
    }

    override fun initData() {
        // On success the token is stored globally; a null result or token throws through !!. On
        // error it is only logged, so AppImpl.access_token keeps its earlier value.
        OCR.getInstance(this@HomeActivity).initAccessTokenWithAkSk(object : OnResultListener<AccessToken?> {
            override fun onResult(result: AccessToken?) {
                Log.d(TAG, "onResult ====>$result")
                AppImpl.access_token = result?.accessToken!!
            }

            override fun onError(error: OCRError?) {
                Log.d(TAG, "onError ====>$error")
            }
        }, this@HomeActivity,resources?.getString(R.string.str_baidu_APIKey),resources?.getString(R.string.str_baidu_SecretKey))
    }

    override fun initView() {


        // Order fixes adapter positions: 0 home, 1 file library, 2 mine.
        mFragments = ArrayList(3)
        mFragments!!.add(
            HomeFragment()
        )
        mFragments!!.add(
            FileLibraryFragment()
        )
        mFragments!!.add(
            MineFragment()
        )

        mAdapter = MyFragmentPagerAdapter(supportFragmentManager, mFragments)

        // Shows a home fragment straight away; it is a new instance, separate from the one in
        // mFragments.
        supportFragmentManager.beginTransaction()
            .replace(R.id.empty_view, HomeFragment())
            .commitAllowingStateLoss()
        // On the first pass the home group is just recorded as selected. Otherwise mLastTab is
        // cleared so tabClick does not treat the same id as a repeat, the tab is re-applied, and
        // the reference is restored.
        if (mLastTab == null) {
            mLastTab = findViewById(R.id.conversation_btn_group)
        } else {
            val tempView = mLastTab
            mLastTab = null
            tabClick(tempView!!)
            mLastTab = tempView
        }

        findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE

        // Stored value is cast to Boolean, with false as default; the dismiss callback only
        // updates the in-memory flag.
        isAgina = SharedPreferencesUtil.get(this, "is_agina", false) as Boolean
        if (isAgina != true) {
            userDialog = UserDialogApi(this)
            userDialog?.setOnCancel(object : UserDialogApi.OnCancel {
                override fun dismiss() {
                    isAgina = true
                }
            })
            userDialog?.show()
        }

        findViewById<ImageView>(R.id.ivCamera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CameraActivity.start(this@HomeActivity, StrConstant.IDENTIFY_TXT);
            }
        })

    }

    fun tabClick(view: View) {
        Log.i(
            TAG,
            "tabClick last: $mLastTab current: $view"
        )
        // A second tap on the selected tab returns here, before any colours or fragments change.
        if (mLastTab == null || mLastTab!!.getId() != view.getId()) {
            mLastTab = view
        } else {
            return
        }
        // Grays all three tabs first, so the branch below only has to highlight the tapped one.
        resetMenuState()
        var fragment: Fragment? = null

        // An id outside these three leaves fragment null, so the tabs stay gray and only the
        // warning is logged.
        when (view.getId()) {
            R.id.conversation_btn_file -> {
                findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                fragment = FileLibraryFragment.getInstance("");
                findViewById<TextView>(R.id.mTvFile).setTextColor(
                    getResources().getColor(
                        R.color.tab_text_selected_color
                    )
                )
                findViewById<TextView>(R.id.mTvFile).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.mipmap.icon_lb_blue),
                    null,
                    null
                );

            }
            R.id.conversation_btn_group -> {
                findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                fragment = HomeFragment.getInstance("");
                findViewById<TextView>(R.id.mTvHome).setTextColor(resources.getColor(R.color.tab_text_selected_color))
                findViewById<TextView>(R.id.mTvHome).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.mipmap.icon_home_blue),
                    null,
                    null
                );
            }
            R.id.myself_btn_group -> {
                findViewById<ImageView>(R.id.ivCamera).visibility = View.GONE
                fragment = MineFragment.getInstance("");
                findViewById<TextView>(R.id.mtvMy).setTextColor(
                    resources.getColor(R.color.tab_text_selected_color)
                )
                findViewById<TextView>(R.id.mtvMy).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.mipmap.icon_mine_blue),
                    null,
                    null
                );
            }
        }

        // Replaces only when the fragment from getInstance is not yet attached;
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        if (fragment != null && !fragment.isAdded()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.empty_view, fragment)
                .commitAllowingStateLoss()
            // Flushes supportFragmentManager, which holds the transaction, so the replace happens
            // now.
            supportFragmentManager.executePendingTransactions()
        } else {
            Log.w(TAG, "fragment added!")
        }
    }

    private fun resetMenuState() {
        findViewById<TextView>(R.id.mTvHome).setTextColor(resources.getColor(R.color.tab_text_normal_color))
        findViewById<TextView>(R.id.mTvHome).setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(R.mipmap.icon_home_gray),
            null,
            null
        )
        findViewById<TextView>(R.id.mTvFile).setTextColor(resources.getColor(R.color.tab_text_normal_color))
        findViewById<TextView>(R.id.mTvFile).setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(R.mipmap.icon_lb_gray),
            null,
            null
        )
        findViewById<TextView>(R.id.mtvMy).setTextColor(resources.getColor(R.color.tab_text_normal_color))
        findViewById<TextView>(R.id.mtvMy).setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(R.mipmap.icon_mine_gray),
            null,
            null
        )
    }

    /**
     * getItem throws when the list is null or the position is past its end; getCount reports 0 for
     * a null list.
     */
    private inner class MyFragmentPagerAdapter(
        fm: FragmentManager?,
        private val mList: List<Fragment>?
    ) : FragmentPagerAdapter(fm!!) {

        override fun getItem(position: Int): Fragment {
            return mList?.get(position)!!
        }

        override fun getCount(): Int {
            return mList?.size ?: 0
        }
    }

    override fun startAction() {
    }

    override fun onDestroy() {
        mLastTab = null
        super.onDestroy()
    }

    /**
     * Calls finish after the default back handling so the activity closes even if super did not
     * finish it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }

    companion object {
        internal val TAG = HomeActivity::class.java.getSimpleName()
    }


    override fun onPictureSelected(list: List<LocalMedia>) {
        super.onPictureSelected(list)
        // Only the first picture is used; an empty list throws IndexOutOfBoundsException here.
        // compressPath is just logged.
        Log.i("sssssssdd", "path==" + list[0].compressPath)

        var pathImg = ""
        // From Android Q on, androidQToPath is used; older versions use the plain path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pathImg = list[0].androidQToPath
        } else {
            pathImg = list[0].path
        }
        // Saved before recognition starts, because initentText runs later in the callback and
        // sends this path along.
        filePath = pathImg
        recognize(pathImg)
    }


    private fun recognize(pathImg: String) {
        // Dismissed later by initentText on success or by listener.onError on failure.
        LoadDialogApi.getInstance().showDialog(this@HomeActivity, "")

        IdentifyManager.recognizeGeneralBasic(
            this@HomeActivity,
            pathImg,
            listener
        )
    }

    /**
     * For example, a wordList with entries "A" and "B" becomes GeneralResultBean(["A","B"]); a
     * null wordList gives an empty list, and an entry whose words is null throws through !!.
     */
    private fun initentText(it: Any?) {
        val intent = Intent(this@HomeActivity, IdentifyResultActivity::class.java)
        if (it is GeneralResult) {
            val wordList = it.wordList
            var words = ArrayList<String>()
            if (wordList != null) {
                for (wordSimple in wordList) {
                    words.add(wordSimple?.words?.toString()!!)
                }
            }


            intent.putExtra("bean", GeneralResultBean(words))

        }

        LoadDialogApi.getInstance().dismiss();
        // "index" and "path" are added even when no "bean" was attached.
        intent.putExtra("index", StrConstant.IDENTIFY_TXT)
        intent.putExtra("path", filePath)
        startActivity(intent)
    }


}
