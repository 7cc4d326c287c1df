/*
 * Handles binding a phone number to log in: the user types a number, requests a code, then submits
 * the code. Clicks go to the presenter; its callback gotoVerifyCodePage locks the code button and
 * starts a 60-second countdown, and onFinish restores the button. On success, saveUserData marks
 * the user logged in, stores the phone and swaps this screen for RobotListActivity. The countdown
 * is cancelled in onDestroy.
 */
package com.dralevo.robot.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Html
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity(), View, android.view.View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone
    }

    private lateinit var presenter: Presenter

    private var myCountDownTimer: MyCountDownTimer? = null

    override fun initView() {
    }

    override fun addPresenter(): BasePresenter? {
        presenter = LoginPresenter(this)
        return presenter
    }

    override fun initData() {
        tv_tip.text = Html.fromHtml(getString(R.string.login_tip))
    }

    override fun bindEvent() {
        tv_tip.setOnClickListener(this)
        tv_sure.setOnClickListener(this)
        tv_get_code.setOnClickListener(this)
    }

    override fun onDestroy() {

        // Cancelled here so a pending tick or finish cannot touch this screen's views after it is
        // gone.
        myCountDownTimer?.cancel()

        super.onDestroy()
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.tv_get_code -> {
                // The length check alone rejects empty input too: a 10-digit entry gets the toast,
                // while any 11 characters pass, digits or not.
                if (edit_phone.text.isEmpty() || edit_phone.text.length != 11) {
                    ToastUtil.showToast("请输入正确的手机号")
                } else {
                    edit_code.requestFocus()
                    // InputCodeActivity makes the same call with true when resending.
                    presenter.getVerifyCode(edit_phone.text.toString(), false)
                }
            }
            R.id.tv_tip -> {
                LoginActivity.StaticParams.goUserAgreement(this)
            }
            R.id.tv_sure -> {
                presenter.verifyCode(edit_phone.text.toString(), edit_code.text.toString())
            }
        }
    }

    override fun gotoVerifyCodePage() {
        tv_get_code.isEnabled = false
        // The button stays disabled until MyCountDownTimer.onFinish re-enables it, so repeated
        // clicks cannot request another code mid-countdown.
        setTimerTvStatus(60)
    }

    override fun restartCountdown() {
    }

    override fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?) {
        val userInfo = SPEngine.userInfo
        SPEngine.loginState = true
        // Throws if the presenter passes a null phone.
        userInfo.phone = phone!!
        showToast(R.string.login_success)
        //登录成功后，结束其他所有界面
        ActivityTack.finishAllBut(this)
        // Other screens are finished first and RobotListActivity is started afterwards, so the new
        // screen survives; this screen then finishes itself.
        MyApplication.instance.getUserInfo()
        startActivity(Intent(this, RobotListActivity::class.java))
        finish()
    }

    override fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity) {

    }

    private fun setTimerTvStatus(time: Long) {
        // 倒计时结束，如果又开始一次倒计时，要关闭上一次的倒计时器
        myCountDownTimer?.cancel()
        // Seconds are converted to milliseconds: 60 becomes 60000 ms with one tick per 1000 ms.
        myCountDownTimer = MyCountDownTimer(time * 1000, 1000)
        myCountDownTimer?.start()
    }

    inner class MyCountDownTimer constructor(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // Restores the original label, replacing the last "Ns" text.
            tv_get_code.setText(R.string.login_get_code)
            tv_get_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59500 ms remaining shows "59s".
            tv_get_code.text = (millisUntilFinished / 1000).toString() + "s"
        }
    }
}
