/*
 * Receives results from the WeChat open SDK. Each incoming intent, whether at creation or through
 * onNewIntent, goes to handleIntent, which calls back onReq or onResp; onResp turns the result
 * into an in-app broadcast before the screen closes.
 */
package com.taldano.scan.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.taldano.scan.AppImpl
import com.taldano.scan.login.LoginActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调：授权成功把 code 以 WX_LOGIN_ACTION 广播给登录页，其余结果广播 WX_LOGIN_FAILED。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val WX_LOGIN_FAILED = "WX_LOGIN_FAILED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent) {
        // Not a WeChat callback: nothing will answer, so close at once
        if (!WXAPIFactory.createWXAPI(this, AppImpl.WX_APP_ID, false).handleIntent(intent, this)) {
            finish()
        }
    }

    /**
     * Requests coming from WeChat are not processed; the screen just closes.
     */
    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Responses that are not auth results carry no code, so they fall through to the failure
        // broadcast.
        val code = (resp as? SendAuth.Resp)?.code
        // Success needs both ERR_OK and a non-empty code; a cancel or a denial arrives with a
        // different errCode.
        val result = if (resp?.errCode == BaseResp.ErrCode.ERR_OK && !code.isNullOrEmpty()) {
            Intent(LoginActivity.WX_LOGIN_ACTION).putExtra(LoginActivity.WX_LOGIN_CODE, code)
        } else {
            Intent(WX_LOGIN_FAILED)
        }
        // setPackage limits delivery to receivers inside this app, so the auth code does not reach
        // other apps.
        sendBroadcast(result.setPackage(packageName))
        finish()
    }
}
