/*
 * Keeps a process-wide stack of activities. addActivity pushes onto it and finishActivity removes
 * the reference without finishing the activity.
 */
package com.taldano.bluelagoon.api

import android.app.Activity
import java.util.Stack

/**
 * Activity 栈管理
 */
class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 只从栈中移除（在 onDestroy 中调用）
     */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    companion object {
        val appManager: AppManager by lazy { AppManager() }
    }
}
