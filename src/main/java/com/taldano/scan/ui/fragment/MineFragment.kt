/*
 * Builds the account tab: it wires click handlers on the menu rows and shows the app version.
 * While the user is logged in, it fetches the profile from a remote service each time the tab
 * resumes and fills in the name, VIP expiry and avatar. When the app-wide ad flag is on, initView
 * creates the ad loader, requests one banner express ad sized to the screen width, and a second
 * later asks it to render. The render-success callback then swaps the rendered view into a
 * container found in the host activity. The loaded ad is held in mTTAd, which loading, rendering
 * and onDestroy share; onDestroy releases it.
 */
package com.taldano.scan.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.taldano.bluelagoon.utils.AppUtils
import com.taldano.scan.AppImpl
import com.taldano.scan.R
import com.taldano.scan.TTAdManagerHolder
import com.taldano.scan.base.BaseFragment
import com.taldano.scan.bean.NetResponse
import com.taldano.scan.bean.ShareModel
import com.taldano.scan.bean.UserModel
import com.taldano.scan.constant.Constants
import com.taldano.scan.login.LoginActivity
import com.taldano.scan.prefrences.PreferencesRepository
import com.taldano.scan.ui.activity.FeedbackActivity
import com.taldano.scan.ui.activity.SettingActivity
import com.taldano.scan.ui.dialog.ContactCustomerDialogApi
import com.taldano.scan.utils.DeviceInfoModel
import com.taldano.scan.utils.MD5
import com.taldano.scan.utils.ScreenUtils
import com.taldano.scan.utils.TToast
import com.taldano.scan.utils.Tt
import com.taldano.scan.vip.VipActivity
import com.taldano.scan.weight.DislikeDialog
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Acts as its own click listener, so every row registered in initView routes to onClick, which
 * branches on the view id.
 */
class MineFragment:BaseFragment(), View.OnClickListener{

    companion object {

        fun newInstance(): MineFragment {
            return MineFragment()
        }

        /**
         * The title is kept only in the mTitle field; the Bundle attached as arguments is empty.
         */
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }

    private var mTitle = ""

    override fun getLayoutID(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Prefixes the version name with v, so a version name of 1.2.0 shows as v1.2.0. The ?. call
     * skips this when the layout has no tvVersion.
     */
    override fun lazyLoad() {

        requireView().findViewById<TextView?>(R.id.tvVersion)?.text = "v"+AppUtils.getVerName(requireActivity())
    }

    override fun initView(view:View){

        // The ad container is looked up in the host activity's layout, not in this fragment's
        // view. loadExpressAd requires it to be non-null, since it dereferences it with !!.
        mExpressContainer = requireActivity().findViewById(R.id.express_container)

        // One variable is reused for several rows because only the listener registration matters;
        // each row's id then reaches onClick.
        var llVip:LinearLayout? = requireView().findViewById(R.id.ll_mine_vip)
        llVip?.setOnClickListener(this)
        var llItem:LinearLayout? = requireView().findViewById(R.id.ll_mine_lxkf)
        llItem?.setOnClickListener(this)
        llItem = requireView().findViewById(R.id.ll_mine_qpf)
        llItem?.setOnClickListener(this)
        llItem = requireView().findViewById(R.id.ll_mine_bbh)
        llItem?.setOnClickListener(this)
        llItem = requireView().findViewById(R.id.ll_mine_share)
        llItem?.setOnClickListener(this)
        val llMineFankui:LinearLayout? = requireView().findViewById(R.id.ll_mine_feedback)
        llMineFankui?.setOnClickListener(this)
        val llHead:RelativeLayout? = requireView().findViewById(R.id.llHead)
        llHead?.setOnClickListener(this)
        llItem = requireView().findViewById(R.id.ll_mine_set)
        llItem?.setOnClickListener(this)
        // The result is used without a null check, so the layout must contain a view with the id
        // back.
        var back = requireView().findViewById<FrameLayout>(R.id.back)
        back.visibility = View.GONE

        shareModel = ShareModel("http://app.mi.com/details?id=com.yhjygs.jianying","图文识别扫描王","图文识别扫描王是一款专业图文识别工具软件")

        // The ad path runs only when showAdv is set. The order matters because loadExpressAd
        // dereferences the mTTAdNative that initTTSDKConfig creates.
        if(AppImpl.showAdv){
            //显示广告
            initTTSDKConfig()
            // Requests the banner for the given code id at the full screen width and a height of
            // 150.
            loadExpressAd("956270231", ScreenUtils.getScreenWidth(requireContext()),150)
            // Rendering is attempted one second later on the main thread. If the load has not
            // returned by then, mTTAd is still null, showBanner does nothing, and no banner is
            // rendered on this pass.
            Handler().postDelayed({
                showBanner()
            },1000)
        }
    }

    /**
     * Must run before loadExpressAd, which relies on mTTAdNative being set here.
     */
    private fun initTTSDKConfig() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(requireContext())

        //申请必要的权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(requireContext())
    }

    /**
     * Clears any earlier ad view first, then asks for exactly one banner. The ad becomes visible
     * only after showBanner renders it and onRenderSuccess adds the view.
     */
    private fun loadExpressAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int) {
        //step5:loadAd
        mExpressContainer!!.removeAllViews()
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setAdCount(1)
            .setExpressViewAcceptedSize(expressViewWidth.toFloat(), expressViewHeight.toFloat()) //期望模板广告view的size,单位dp
            .build()
        mTTAdNative!!.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // On failure a toast shows the code and message and the container is emptied; mTTAd
            // keeps whatever it held before.
            override fun onError(code: Int, message: String) {
                TToast.show(requireContext(), "load error : $code, $message")
                mExpressContainer?.removeAllViews()
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // An empty list is ignored; otherwise only the first ad is kept, and it replaces
                // any earlier one in mTTAd.
                if (ads.size == 0) {
                    return
                }
                mTTAd = ads[0]
                // Sets the ad's slide interval to 30 * 1000 = 30000.
                mTTAd?.setSlideIntervalTime(30 * 1000)
                bindAdListener(mTTAd!!)
                // startTime marks the moment of the load, so the render callbacks can log how many
                // milliseconds have passed since then.
                startTime = System.currentTimeMillis()
                TToast.show(mContext, "load success!")
            }
        })
    }

    //Show ads
    fun showBanner() {
        // The outcome arrives through onRenderSuccess or onRenderFail, which bindAdListener sets.
        if (mTTAd != null) {
            mTTAd!!.render()
        }
    }

    /**
     * Flips to true on the first onDownloadActive callback; nothing in this class resets it.
     */
    private var mHasShowDownloadActive = false

    /**
     * Attaches render callbacks and dislike handling to each loaded ad. Download callbacks are
     * added only for ads whose interaction type is download.
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onAdShow(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime))
            }

            // The rendered view replaces whatever the container held, so the container shows at
            // most one banner view.
            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime))
                //返回view的宽高 单位 dp
                mExpressContainer!!.removeAllViews()
                mExpressContainer?.addView(view)
            }
        })
        // Passing false selects the SDK's default dislike popup instead of the custom
        // DislikeDialog branch.
        bindDislike(ad, false)
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {}
            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
            }

            override fun onInstalled(fileName: String, appName: String) {
            }
        })
    }

    /**
     * With customStyle true, a DislikeDialog built from the ad's filter words is used, and nothing
     * is bound when the ad has no filter words. Otherwise the SDK's own dislike popup is bound to
     * the host activity.
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        if (customStyle) {
            //使用自定义样式
            val words = ad.dislikeInfo
            if (words == null || words.filterWords == null || words.filterWords.isEmpty()) {
                return
            }
            val mDislikeDialog = DislikeDialog(requireContext(), words)
            mDislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                 override fun onItemClick(filterWord: FilterWord?) {
                    TToast.show(mContext, "点击 " + filterWord!!.name)
                    //用户选择不喜欢原因后，移除广告展示
                    mExpressContainer!!.removeAllViews()
                }
            })
             ad.setDislikeDialog(mDislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(requireActivity(), object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String, enforce: Boolean) {
                TToast.show(mContext, "点击 $value")
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer!!.removeAllViews()
                // enforce is true when the SDK itself closed the view; that case gets an extra
                // toast after the container is cleared.
                if (enforce) {
                    TToast.show(mContext, "模版Banner 穿山甲sdk强制将view关闭了")
                }
            }

            override fun onCancel() {
                TToast.show(mContext, "点击取消 ")
            }

            override fun onShow() {}
        })
    }


    /**
     * Releases the ad held in mTTAd when the fragment is destroyed; the container's views are left
     * as they are.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
    }


    /**
     * Feedback and settings open their activities directly. The VIP row and the header share one
     * branch, which opens VipActivity when logged in and LoginActivity otherwise. Ids without a
     * branch fall through and do nothing.
     */
    override fun onClick(v: View?) {
       when(v?.id){
           R.id.ll_mine_feedback -> {
               val intent = Intent(activity,FeedbackActivity::class.java)
               startActivity(intent)
           }
           R.id.ll_mine_vip,R.id.llHead->{
               if(AppImpl.isLogin) {
                   val intent = Intent(activity, VipActivity::class.java)
                   startActivity(intent)
               }else{
                   val intent = Intent(activity, LoginActivity::class.java)
                   startActivity(intent)
               }
           }
           R.id.ll_mine_qpf -> {
               Toast.makeText(requireActivity(), "暂时没有评分", Toast.LENGTH_SHORT).show()
           }
           R.id.ll_mine_set -> {
               val intent = Intent(activity,SettingActivity::class.java)
               startActivity(intent)
           }
           R.id.ll_mine_lxkf ->{
           }
       }
    }

    private var shareModel: ShareModel? = null

    /**
     * Runs on every resume, so returning from LoginActivity or VipActivity re-reads the login
     * state. Logged out shows the placeholder name and the default avatar; logged in starts a
     * network refresh.
     */
    override fun onResume() {
        super.onResume()
        if(!AppImpl.isLogin){
            val vipTime = requireView().findViewById<TextView>(R.id.tvVipTime)
            vipTime.visibility = View.GONE
            val tvName:TextView = requireView().findViewById(R.id.tvName)
            tvName.text = "登录/注册"
            val iv_header = requireView().findViewById<CircleImageView>(R.id.iv_header)
            iv_header.setImageResource(R.mipmap.ic_head)
        }else{
            refreshUserInfo()
        }
    }

    /**
     * @方法名 refreshUserInfo
     * @描述  刷新VIP信息
     */
    private fun refreshUserInfo() {
        val url = "www.memberservice.example/app/member/memberInfo"
        // The signature is the MD5 digest of this fixed string, and the !! requires
        // getMessageDigest to return a value.
        val sign: String = MD5.getMessageDigest(url)!!
        val formBody = FormBody.Builder()
            .add("sign", sign)
            .add("uid", AppImpl.userId)
            .add("appexpId", "2")
            .add("facilityId ", DeviceInfoModel.getUniqueID(activity))
            .build()
        val client = OkHttpClient()
        // The request is a GET that carries the stored token in the Authorization header, with
        // appId given in the query string.
        val request = Request.Builder()
            .url("https://api.scanservice.example/app/user/getUserInfo?appId=2")
            .addHeader("Authorization",AppImpl.token)
            .get()
            .build()
        // enqueue returns at once; the outcome reaches one of the two callbacks later, off the
        // main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity?.runOnUiThread {
                    // The tab's view may be gone by the time the answer arrives.
                    if (view == null) return@runOnUiThread
                    // A network failure shows the exception message and resets the header to the
                    // logged-out look.
                    Tt.show(requireActivity(), e.message)
                    val tvVipTime = requireView().findViewById<TextView>(R.id.tvVipTime)
                    tvVipTime.visibility = View.GONE
                    val tvName:TextView = requireView().findViewById(R.id.tvName)
                    tvName.text = "登录/注册"
                }
            }

            // Runs on an OkHttp worker thread, so every view access is posted to the UI thread; if
            // the fragment has already detached, activity is null, or by then its view is gone,
            // and the UI update is silently dropped.
            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body and closes it, so the result is read once, here on
                // the worker thread, before anything is posted to the UI.
                val result = response.body!!.string()
                Log.i("TAG_", result)
                // An empty body returns early and leaves the header exactly as it was.
                if (TextUtils.isEmpty(result)) {
                    return
                }
                // The explicit TypeToken keeps the generic UserModel type, which a plain class
                // literal would lose to erasure.
                // A body that is not JSON counts as no data.
                val netResp = try {
                    Gson().fromJson<NetResponse<UserModel>>(result,object:TypeToken<NetResponse<UserModel>>(){}.type)
                } catch (e: JsonSyntaxException) {
                    null
                }
                activity?.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    // Only statusCode 200 with non-null data counts as success. A 200 with null
                    // data, any other code such as 401, or an unparsable body all reset the header
                    // to the logged-out look.
                    if (netResp != null && netResp.statusCode==200) {
                        val data =  netResp.data
                        if(data!=null) {
                            // The fresh profile is cached as JSON under PREFERENCE_USER_DATA
                            // before the views are bound.
                            PreferencesRepository.getDefaultInstance()
                                .setString(Constants.PREFERENCE_USER_DATA, Gson().toJson(data))
                            bindUserData(data)
                        }else{
                            val tvName:TextView = requireView().findViewById(R.id.tvName)
                            tvName.text = "登录/注册"
                            val tvVipTime:TextView = requireView().findViewById(R.id.tvVipTime)
                            tvVipTime.visibility = View.GONE
                        }
                    }else{
                        val tvName:TextView = requireView().findViewById(R.id.tvName)
                        tvName.text = "登录/注册"
                        val tvVipTime:TextView = requireView().findViewById(R.id.tvVipTime)
                        tvVipTime.visibility = View.GONE
                    }
                }
            }
        })
    }

    /**
     * A null info changes nothing. The VIP line follows the app-wide isVip flag, not a field of
     * info: with isVip true and vipEndTime X, it shows "VIP X 到期". With isVip true and an empty
     * vipEndTime, the line is left as it was.
     */
    fun bindUserData(info:UserModel?){
        if(info!=null){
            val tvName:TextView = requireView().findViewById(R.id.tvName)
            tvName.text = info.nickname
            if(AppImpl.isVip){
                if(!TextUtils.isEmpty(info.vipEndTime)){
                    val tvVipTime:TextView = requireView().findViewById(R.id.tvVipTime)
                    tvVipTime.visibility = View.VISIBLE
                    tvVipTime.text = "VIP "+info.vipEndTime+" 到期"
                }
            }else{
                val tvVipTime:TextView = requireView().findViewById(R.id.tvVipTime)
                tvVipTime.visibility = View.GONE
            }
            val avatar = info.avatar
            // The avatar loads only for a non-empty URL, showing icon_header as the placeholder
            // while loading. An empty URL keeps the current image.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(this)
                    .load(avatar)
                    .apply(RequestOptions().placeholder(R.mipmap.icon_header))
                    .into(requireView().findViewById<CircleImageView>(R.id.iv_header))
            }
        }
    }

    private var mContext: Context? = null
    private var dialogApi: ContactCustomerDialogApi? = null

    /**
     * Set in initView from the host activity's layout; the ad callbacks then clear or refill it.
     */
    private var mExpressContainer: FrameLayout? = null

    //startTime
    private var startTime: Long = 0

    //穿山甲sdk提供的模板广告
    private var mTTAd: TTNativeExpressAd? = null

    //step1:获取TTAdNative
    private var mTTAdNative: TTAdNative? = null

    //dislike弹窗
    private var mTTAdDislike: TTAdDislike? = null
}
