/*
 * Sets up process-wide state when the app starts: it installs multidex, stores the application
 * context in a static property, registers a lifecycle logger, and starts LitePal, SmartCropper's
 * image detector and TTAdManagerHolder. The companion object holds configuration strings and
 * mutable globals that other screens read and write. Its user getters re-read the stored user JSON
 * from PreferencesRepository on every access, so they reflect the latest saved login without
 * caching. AppImpl.context is only usable after onCreate has run.
 */
package com.taldano.scan

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.taldano.scan.bean.UserModel
import com.taldano.scan.constant.Constants
import com.taldano.scan.prefrences.PreferencesRepository
import com.google.gson.Gson
import java.io.File
import kotlin.properties.Delegates
import me.pqpo.smartcropperlib.SmartCropper
import org.litepal.LitePal

class AppImpl : MultiDexApplication() {

    /**
     * Logs only creation, start and destruction, tagged with the activity's class name; the other
     * callbacks do nothing.
     */
    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: " + activity.componentName.className)
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: " + activity.componentName.className)
        }

        override fun onActivityResumed(activity: Activity) { }

        override fun onActivityPaused(activity: Activity) { }

        override fun onActivityStopped(activity: Activity) { }

        override fun onActivitySaveInstanceState(activity: Activity,
                                                 outState: Bundle) { }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: " + activity.componentName.className)
        }
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        // Set before anything else reads it; reading AppImpl.context before this line throws
        // IllegalStateException because of Delegates.notNull.
        context = applicationContext

        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        //初始化SQLite
        LitePal.initialize(this)
        // 图片裁剪器
        SmartCropper.buildImageDetector(this)

        //初始化穿山甲
        TTAdManagerHolder.init(applicationContext)

    }


    companion object {
        var context: Context by Delegates.notNull()
            private set
        val WXPAY_BROAD = "com.yhjygs.profilepicture.WXPAY_BROAD"
        val WX_APP_ID = "YOUR_WX_APP_ID"
        val WX_APP_SECRET = "YOUR_WX_APP_SECRET"
        val BAIDU_QPP_ID = "YOUR_BAIDU_APP_ID"
        val BAIDU_QPP_SIGN = "YOUR_BAIDU_APP_SIGN"
        const val LENGYAN_KEY = "YOUR_LENGYAN_KEY"
        @JvmField
        internal var TAG = "AppImpl"
        /**
         * Mutable globals shared across screens; access_token starts empty and is overwritten by
         * HomeActivity when the OCR token request succeeds.
         */
        var showAdv:Boolean=false
        var access_token = ""
        var templateSign = "YOUR_TEMPLATE_SIGN"

        /**
         * Parses afresh on each read; an empty stored string yields null instead of calling Gson.
         */
        val loginData: UserModel?
            get() {
                var userModel: UserModel? = null
                val json = PreferencesRepository.getDefaultInstance().getString(
                    Constants.PREFERENCE_USER_DATA, ""
                )
                if ("" != json) {
                    userModel = Gson().fromJson(json, UserModel::class.java)
                }
                return userModel
            }

        /**
         * Reads loginData twice, so preferences are read and parsed twice per call; returns an
         * empty string when no user data is stored.
         */
        val userId: String
            get() = if (null != loginData) {
                loginData!!.id
            } else ""

        /**
         * Same test as isLogin: true whenever any user JSON is stored, without looking at a VIP
         * flag.
         */
        val isVIPLogin: Boolean
            get() = "" != PreferencesRepository.getDefaultInstance().getString(
                Constants.PREFERENCE_USER_DATA,
                ""
            )

        val token: String
            get() = PreferencesRepository.getDefaultInstance()
                .getString(Constants.PREFERENCE_USER_TOKEN, "")

        val isLogin: Boolean
            get() = "" != PreferencesRepository.getDefaultInstance()
                .getString(Constants.PREFERENCE_USER_DATA, "")

        /**
         * Needs stored data and a true isVip field; a stored user whose isVip is null throws
         * through the !! operator.
         */
        val isVip: Boolean
            get() = null != loginData && loginData!!.isVip!!

        /**
         * 获取外部目录
         */
        fun getExternalFilesDirEx(context: Context, type: String): File {
            // Uses the app-specific external directory when storage is mounted, otherwise falls
            // back to filesDir/type; for example, with storage unmounted and type "images", the
            // result is filesDir/images, which is not created here.
            var file: File? = null
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                file = context.getExternalFilesDir(type)
            }
            if (null == file || !file.isDirectory()) {
                file = File(context.filesDir, type)
            }
            return file
        }
    }
}
