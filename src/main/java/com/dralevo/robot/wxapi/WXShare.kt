/*
 * Shares a WeChat mini program card to a chat through the single instance returned by getInstance.
 * initParams creates and registers the IWXAPI once, and it must run before sendRequest, which
 * reads the lateinit api. sendRequest shows a toast and returns if there is no network or WeChat
 * is missing. It builds a card only when the message has no image URL and a MiniProgramInfo is
 * given.
 */
package com.dralevo.robot.wxapi

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dralevo.robot.R
import com.dralevo.robot.entity.MiniProgramInfo
import com.dralevo.robot.entity.ShareMessage
import com.dralevo.robot.util.AppConstant
import com.dralevo.robot.util.NetworkUtil
import com.dralevo.robot.util.ToastUtil

/**
 * 微信分享
 */
class WXShare {
    private lateinit var api: IWXAPI
    /**
     * Guards initParams, so later calls keep the first api whatever context they pass.
     */
    private var isInit: Boolean = false

    public fun initParams(context: Context) {
        if (!isInit) {
            api = WXAPIFactory.createWXAPI(context, AppConstant.WECHAT_APP_ID, true)
            api.registerApp(AppConstant.WECHAT_APP_ID)
            isInit = true
        }
    }

    public fun sendRequest(context: Context, message: ShareMessage, entity: MiniProgramInfo?) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.network_disabled)
            return
        }
        if (!api.isWXAppInstalled) {
            ToastUtil.showToast(R.string.install_wx_first)
            return
        }

        // With an image URL or a null entity, nothing is sent and no toast is shown.
        if ((message.imageUrl.isNullOrEmpty()) && entity != null) {
            shareMiniProgram(message, context, entity)
        }
    }


    private fun shareMiniProgram(message: ShareMessage, context: Context, info: MiniProgramInfo) {
        val miniProgramObj = WXMiniProgramObject().apply {
            webpageUrl = if(info.web_page_url.isEmpty()) "http://www.company.example" else info.web_page_url
            userName = info.user_name// 小程序原始id
            miniprogramType = 2
            // The text is appended directly to path, so any separator must already end info.path.
            path = info.path + message.text //小程序页面路径
        }

        val req = SendMessageToWX.Req()
        val msg = WXMediaMessage(miniProgramObj)
        msg.description = message.text
        // An empty title, a null title or the literal string "null" falls back to the message
        // text.
        msg.title = if (TextUtils.isEmpty(info.title) || "null" == info.title) message.text else info.title
        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.invite_code)
        msg.thumbData = message.imageData(bitmap, false)
        req.message = msg
        req.transaction = buildTransaction("webpage")
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)

    }

    private fun buildTransaction(type: String?): String {
        // For "webpage" at 1700000000000 ms this yields "webpage1700000000000", and a null type
        // gives the digits alone.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    companion object {
        private var instance: WXShare = WXShare()

        @JvmStatic
        fun getInstance(): WXShare {
            return instance
        }
    }

}
