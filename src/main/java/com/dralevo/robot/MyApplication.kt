/*
 * Application entry point that publishes itself as a singleton, starts crash reporting,
 * statistics, push and WeChat sharing, and routes incoming IM messages to ChatManager. Login state
 * lives in SPEngine and in the isLogining and connectedIm flags. getUserInfo copies the fetched
 * profile into SPEngine.userInfo and then calls loginIM, which reads the IM id and account from
 * there. logout clears the stored state and both flags, so a later loginIM can run again.
 */
package com.dralevo.robot

import android.content.Intent
import android.util.Log

import com.bugtags.library.Bugtags
import com.bugtags.library.BugtagsOptions
import com.talrera.common.application.TalreraApplication
import com.talrera.common.utils.log.LogUtils
import com.talrera.common.xmpp.core.User
import com.talrera.common.xmpp.core.UserAuthentication
import com.talrera.common.xmpp.core.XMPPException
import com.talrera.common.xmpp.utils.XMPPUtils
import com.tencent.stat.MtaSDkException
import com.tencent.stat.StatService
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.net.repository.UserRepository
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.main.MainActivity
import com.dralevo.robot.util.JPushUtils
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.wxapi.WXShare

import io.reactivex.functions.Consumer

class MyApplication : TalreraApplication() {
    /**
     * IM是否在登陆中
     */
    private var isLogining = false
    var isBackground = true

    /**同步服务器时间戳和本地时间戳的偏差*/
    private var deltaTime: Long = 0
    /**
     * 获取服务器时间戳
     */
    val serverTime: Long
        get() = System.currentTimeMillis() - deltaTime

    /**
     * Volatile makes a write from one thread visible to reads on any other thread.
     */
    @Volatile
    var sessionId: String = ""

    companion object {
        /**
         * 设置单例模式
         */
        @JvmStatic
        @get:JvmName("getInstance")
        lateinit var instance: MyApplication
            /**
             * Only this class can assign it; reading it before onCreate throws
             * UninitializedPropertyAccessException, and Java callers reach it through
             * getInstance().
             */
            private set

        /**
         * 是否成功连上IM
         */
        var connectedIm: Boolean = false
    }

    override fun onCreate() {
        super.onCreate()

        // Set first because applyBugTags and initWeChatConfig read instance.
        instance = this

        applyBugTags()

        initTencentMTA()

        JPushUtils.initJPush()
        // Push starts at launch only for a user who is already logged in; otherwise getUserInfo
        // starts it after a successful profile fetch.
        if (SPEngine.loginState) {
            JPushUtils.start()
        }

        initWeChatConfig()

        // Incoming IM packets (receipts, chat, robot status, notices) go to the chat manager.
        XMPPUtils.setOnMessageListener { ChatManager.parseMessage(it) }
    }

    /**
     * 登录IM
     */
    fun loginIM() {
        val uid = SPEngine.userInfo.imUserId
        val token = SPEngine.userInfo.imAccount

        // Both the IM user id and the IM account must be non-empty before a login is tried.
        if (uid == "" || token == "") {
            return
        }

        // Blocks a second login while one is in flight or after a connection has succeeded;
        // connectedIm is reset only by logout.
        if (isLogining || connectedIm) {
            return
        }

        LogUtils.jLog().e("开始登录")
        isLogining = true
        XMPPUtils.login(uid, token, UserAuthentication.LoginType.uid, object : XMPPUtils.OnXMPPLoginListener {
            override fun onSuccess(results: User) {
                LogUtils.jLog().e("登录 IM 成功")
                isLogining = false
                connectedIm = true

            }

            override fun onError(exception: XMPPException) {
                LogUtils.jLog().e("登录失败 = ${exception.message}")
                // Only the in-progress flag is cleared, leaving connectedIm false so a later call
                // can retry.
                isLogining = false
            }
        })
    }

    /**
     * 获取用户资料
     */
    fun getUserInfo(callback: ((String) -> Unit)? = null) {
        UserRepository.getInstance().requestUserInfo().observeOnUI().subscribe(Consumer {
            if (it.isSuccess && it.res_data != null && it.res_data!!.user_info != null) {
                with(it.res_data!!.user_info!!) {
                    SPEngine.userInfo.avatarAddress = this.avatar_url
                    SPEngine.userInfo.imAccount = this.im_account
                    SPEngine.userInfo.imUserId = this.im_user_id
                    SPEngine.userInfo.nickName = this.nick_name
                    SPEngine.userInfo.userId = this.user_id
                    //业务有改记得改这里
                    SPEngine.userInfo.phone = this.phone_number
                    SPEngine.userInfo.isSetPassword = this.isSetPwd()
                    SPEngine.userInfo.birthday = this.birthday
                    SPEngine.userInfo.gender = this.gender
                }
                // The profile is copied first because loginIM reads the IM id and account from
                // SPEngine.userInfo.
                loginIM()
                JPushUtils.start()
                // An empty string tells the callback the request succeeded; otherwise it receives
                // the server message or a fixed network error text.
                callback?.invoke("")
            } else {
                callback?.invoke(it.msg)
            }
        }, Consumer {
            it.printStackTrace()
            callback?.invoke("网络错误")
        })
    }

    private fun applyBugTags() {

        // The URL filter pattern (.*) matches every URL, so all network requests are tracked.
        val opt = BugtagsOptions.Builder()
                .trackingLocation(false)//是否获取位置
                .trackingCrashLog(true)//是否收集crash
                .trackingConsoleLog(true)//是否收集console log
                .trackingUserSteps(true) //是否跟踪用户操作步骤
                .trackingNetworkURLFilter("(.*)") //自定义网络请求跟踪的URL规则
                .build()

        Bugtags.start("YOUR_BUGTAGS_APP_KEY", instance, 0, opt)
    }

    /**
     * 登出
     */
    fun logout() {
        logout(true)
    }

    /**
     * 登出
     * @param isFinish : 是否退出所有页面
     */
    fun logout(isFinish: Boolean) {
        SPEngine.getSPEngine().loginState = false
        SPEngine.getSPEngine().clearUserInfo()
        XMPPUtils.logout()
        ChatManager.reset()
        isLogining = false
        connectedIm = false
        JPushUtils.stopPush()
        if (isFinish) {
            ActivityTack.finishAll()
            val intent = Intent(this, MainActivity::class.java)
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

    }

    private fun initTencentMTA() {
        // A startup failure of the statistics service is only logged, so the rest of onCreate
        // still runs.
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY",
                    "3.4.0")
            Log.d("MTA", "MTA初始化成功")
        } catch (e: MtaSDkException) {
            Log.d("MTA", "MTA初始化失败" + e)
        }

    }

    /**
     * 初始化微信配置
     */
    private fun initWeChatConfig() {
        WXShare.getInstance().initParams(instance)
    }
}
