/*
 * Login screen that signs the user in either through WeChat authorization or with a phone number
 * and SMS verification code. initData registers for EventBus events and creates the WeChat API,
 * and onClick sends each button to its handler. The WeChat result comes back through onEvent,
 * which passes the auth code to presenter.wxLogin. The presenter reports back through showLogin,
 * saveUserData and gotoVerifyCodePage. Success writes the phone, token and login state to SPEngine
 * and opens RobotListActivity. EventBus registration is paired with unregistration in onDestroy,
 * which also cancels the countdown timer.
 */
package com.dralevo.robot.ui.login

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.ui.mine.WebActivity
import com.dralevo.robot.util.AppConstant
import com.dralevo.robot.util.NetworkUtil
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity(), View, android.view.View.OnClickListener, TextWatcher {
    override fun restartCountdown() {
    }

    /**
     * Both edit fields share this watcher, so any edit to either one re-checks whether the login
     * button may be enabled.
     */
    override fun afterTextChanged(s: Editable?) {
        //登录按钮是否可点击
        tv_login.isEnabled = edit_code.text.isNotEmpty() && edit_phone.text.isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    companion object StaticParams {
        /**
         * 进入用户隐私协议
         */
        fun goUserAgreement(context: Context) {
            // Both values start empty and the page opens only if both keys were found with
            // non-empty values. A repeated key keeps its last value, and a null config list does
            // nothing.
            var userAgreementId = ""
            var domainName = ""
            val systemConfig = SPEngine.configInfo.systemConfig
            if (systemConfig?.config_list != null) {
                for (bean in systemConfig.config_list) {
                    if (bean.config_key == "USER_AGREEMENT") {
                        userAgreementId = bean.config_value
                    } else if (bean.config_key == "DOMAIN_NAME") {
                        domainName = bean.config_value
                    }
                }
                if (domainName.isNotEmpty() && userAgreementId.isNotEmpty()) {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("common_list", "用户协议")
                    // For example, domain "D" and agreement id "7" give the key "D?web_id=7".
                    intent.putExtra("common_key", "$domainName?web_id=$userAgreementId")
                    context.startActivity(intent)
                }
            }

        }
    }


    /**
     * Null until the first countdown starts. setTimerTvStatus replaces it each time it runs, and
     * onDestroy cancels it.
     */
    private var myCountDownTimer: MyCountDownTimer? = null

    private lateinit var presenter: Presenter
    override fun addPresenter(): BasePresenter {
        // The concrete presenter is kept in a lateinit field so click and event handlers can call
        // it; it must be set before any of them run.
        presenter = LoginPresenter(this)
        return presenter
    }

    override fun initView() {
    }


    override fun getLayoutResId(): Int {

        return R.layout.activity_login
    }

    override fun initData() {
        // Registration must happen before the WeChat result is posted to onEvent, and onDestroy
        // undoes it.
        EventBus.getDefault().register(this)
        // api is lateinit, so an image_login click before initData would throw.
        api = WXAPIFactory.createWXAPI(this, AppConstant.WECHAT_APP_ID, true)
        api.registerApp(AppConstant.WECHAT_APP_ID)
    }

    override fun bindEvent() {
        image_login.setOnClickListener(this)
        image_close.setOnClickListener(this)
        tv_get_code.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_pwd_login.setOnClickListener(this)
        tv_user_agreement.setOnClickListener(this)
        edit_code.addTextChangedListener(this)
        edit_phone.addTextChangedListener(this)
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.image_close -> finish()
            R.id.image_login -> {
                //微信登录
                if (NetworkUtil.isNetworkAvailable()) {
                    // Checks run in order: network, then WeChat installed, then sendReq. The
                    // progress dialog appears only if the request was dispatched, and onEvent
                    // dismisses it.
                    if (api.isWXAppInstalled) {
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        req.state = "wechat_robot_login"
                        if (!api.sendReq(req)) {
                            showToast("调起微信失败，请重试")
                        } else {
                            showProgressDialog(getString(R.string.requesting))
                        }
                    } else {
                        showToast(R.string.install_wx_first)
                    }
                } else {
                    showNetErrorToast()
                }

            }
            R.id.tv_get_code -> {
                // Only input exactly 11 characters long passes; this check does not test for
                // digits.
                if (edit_phone.text.isEmpty() || edit_phone.text.length != 11) {
                    ToastUtil.showToast("请输入正确的手机号")
                    return
                }
                edit_code.requestFocus()
                // Focus moves to the code field first. The false flag is passed through unchanged.
                presenter.getVerifyCode(edit_phone.text.toString(), false)
            }
            R.id.tv_login -> {
                //手机验证码登录
                if (edit_phone.text.isNotEmpty() && edit_code.text.isNotEmpty()) {
                    showProgressDialog("请稍候", false)
                    // Arguments go in the order code, phone, then an empty string.
                    presenter.phoneLogin(edit_code.text.toString(), edit_phone.text.toString(),"")
                }
            }
            R.id.tv_pwd_login -> {
                startActivity(Intent(this, PwdLoginActivity::class.java))
            }
            R.id.tv_user_agreement ->
                goUserAgreement(this)

        }
    }

    private lateinit var api: IWXAPI


    /**
     * 获取微信授权回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        // Events with other keys are ignored. The dialog from the image_login click is dismissed
        // before the result is inspected.
        if ("wechat_login" == entity.key) {
            dismissProgressDialog()
            val resp = entity.value
            if (resp is SendAuth.Resp) {
                // Success means errCode 0 and a non-empty code. Cancel and denial each get their
                // own message, and every other case is treated as a launch failure.
                if (resp.errCode == 0 && !TextUtils.isEmpty(resp.code)) {
                    showProgressDialog(getString(R.string.logging_in))
                    presenter.wxLogin(resp.code)
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    showToast("已取消登陆")
                } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    showToast("用户已拒绝登陆")
                }else {
                    showToast("调起微信失败")
                }
            } else {
                showToast("调起微信失败")
            }
        }
    }


    /**
     * Disables the button for a 60-second countdown, and MyCountDownTimer.onFinish re-enables it.
     */
    override fun gotoVerifyCodePage() {
        tv_get_code.isEnabled = false
        setTimerTvStatus(60)
    }

    // 保存用户数据 进入机器人列表页面
    override fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?) {
        var userInfo = SPEngine.userInfo
        // Only a null userData does anything here. A non-null userData, or an empty token, returns
        // without any effect.
        if (userData == null) {
            if (token.isNullOrEmpty()) {
                return
            }
            userInfo.token = token
            if (phone.isNullOrEmpty()) {
                // Without a phone the token is stored but loginState stays unset, and this screen
                // stays open beneath BindPhoneActivity.
                startActivity(Intent(this, BindPhoneActivity::class.java))
            } else {
                userInfo.phone = phone
                SPEngine.loginState = true
                showToast(R.string.login_success)
                MyApplication.instance.getUserInfo()
                val intent = Intent(this, RobotListActivity::class.java)
                intent.putExtra("common_list", "wifi_pwd")
                startActivity(intent)
                finish()
            }
        }
    }

    override fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity) {
        dismissProgressDialog()
        // Codes 110008, 110009 and any unknown code show the server message, 110010 offers to set
        // a password, and "0" is success.
        when (code) {
            "110008", "110009" -> {
                ToastUtil.showToast(msg)
            }
            "110010" -> {
                DialogFactory.showChooseDialog(this, "未设置密码", "是否设置密码") {
                    if (it == DialogInterface.BUTTON_POSITIVE) {
                        // Passes whatever phone number is currently in the field.
                        startActivity(Intent(this, SetPwdActivity::class.java)
                                .putExtra("phone_num", edit_phone.text.toString()))
                    }
                }
            }
            "0" -> {
                // Same success sequence as saveUserData's phone branch: store phone and token, set
                // login state, refresh user info, open the robot list with the "wifi_pwd" extra,
                // then finish.
                SPEngine.userInfo.phone = entity.phone_number
                SPEngine.userInfo.token = entity.access_token
                SPEngine.loginState = true
                showToast(R.string.login_success)
                MyApplication.instance.getUserInfo()
                val intent = Intent(this, RobotListActivity::class.java)
                intent.putExtra("common_list", "wifi_pwd")
                startActivity(intent)
                finish()
            }
            else -> ToastUtil.showToast(msg)
        }
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Cancelling stops later onTick/onFinish calls from touching views of a destroyed
        // activity.
        myCountDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Only delegates to super; no extra state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * 获取验证码倒计时
     */
    private fun setTimerTvStatus(second: Long) {
        myCountDownTimer?.cancel()
        // Converts seconds to milliseconds with one-second ticks: 60 gives 60000 ms.
        myCountDownTimer = MyCountDownTimer(second * 1000, 1000)
        myCountDownTimer?.start()
    }

    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value, so 59400 ms left shows "59s".
            tv_get_code.text = (millisUntilFinished / 1000).toString() + "s"
        }

        override fun onFinish() {
            // Restores the original label and re-enables the button.
            tv_get_code.setText(R.string.login_get_code)
            tv_get_code.isEnabled = true
        }

    }
}
