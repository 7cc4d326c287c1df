/*
 * Screen where a user, whose phone number arrives in the launching intent, requests an SMS code
 * and submits it with a password to log in through a LoginPresenter. Tapping the code button calls
 * presenter.getVerifyCode. The presenter answers through gotoVerifyCodePage, which disables the
 * button and starts a 60-second MyCountDownTimer that relabels the button each second and
 * re-enables it at the end. The confirm button checks both input fields, shows a progress dialog
 * and calls presenter.phoneLogin, whose outcome comes back through showLogin. The phone field,
 * filled in initData, is used by both requests, so both buttons do nothing useful until it is set.
 */
package com.dralevo.robot.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.text.Html
import android.widget.EditText
import android.widget.TextView

import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.dralevo.robot.util.ToastUtil

class SetPwdActivity : BaseActivity(), View, android.view.View.OnClickListener {
    private var phone: String = ""
    private var myCountDownTimer: MyCountDownTimer? = null
    /**
     * lateinit: it is assigned only in addPresenter, and reading it before that call throws.
     */
    private lateinit var presenter: Presenter


    override fun addPresenter(): BasePresenter {
        presenter = LoginPresenter(this)
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_set_pwd
    }

    override fun initView() {
        val tv_tip = findViewById<TextView>(R.id
            .tv_tip)
        tv_tip.text = Html.fromHtml(getString(R.string.login_tip))
    }

    override fun initData() {
        phone = intent.getStringExtra("phone_num")
        if (phone.isNotEmpty()) {
            // Keeps the first three and last four digits: 13812345678 becomes 138****5678.
            val phone_hint = phone.substring(0, 3) + "****" + phone.substring(7, 11)
            val tv_phone_hint = findViewById<TextView>(R.id.tv_phone_hint)
            tv_phone_hint.text = getString(R.string.set_pwd_phone_hint, phone_hint)
        }
    }

    override fun bindEvent() {
        findViewById<TextView>(R.id
            .tv_tip).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener(this)
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id
                .tv_tip -> LoginActivity.StaticParams.goUserAgreement(this)

            R.id.tv_get_code -> {

                if (phone.isNotEmpty()) {
                    presenter.getVerifyCode(phone, false)
                }
            }

            R.id.tv_sure -> {
                // The code is checked before the password, so only the first empty field gets a
                // toast.
                var canSubmit = true
                val et_code = findViewById<EditText>(R.id.edit_code)
                if (et_code.text.isEmpty()) {
                    canSubmit = false
                    ToastUtil.showToast("请填写验证码")
                } else {
                    val et_pwd = findViewById<EditText>(R.id.edit_pwd)
                    if (et_pwd.text.isEmpty()) {
                        canSubmit = false
                        ToastUtil.showToast("请填写密码")
                    }
                }

                if (canSubmit) {
                    showProgressDialog("请稍候", false)
                    // Both fields are read again from the views; the argument order is code,
                    // phone, password.
                    presenter.phoneLogin(findViewById<EditText>(R.id.edit_code).text.toString(), phone,
                        findViewById<EditText>(R.id.edit_pwd).text.toString())

                }
            }
        }
    }


    override fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity) {
        dismissProgressDialog()
        // Only "0" counts as success; every other code, including 110008 and 110009, ends in a
        // toast of msg.
        when (code) {
            "0" -> {
                //保存登录信息
                if (SPEngine.loginState) {
                    TencentStatisticsUtils.setStatisticsKey(this, TencentStatisticsUtils.clickfunctionsignup)
                    MyApplication.instance.logout()
                } else {
                    // Stores the phone and token and marks the user logged in, then closes
                    // PwdLoginActivity and LoginActivity instances and opens RobotListActivity
                    // with the common_list extra.
                    SPEngine.userInfo.phone = entity.phone_number
                    SPEngine.userInfo.token = entity.access_token
                    SPEngine.loginState = true
                    showToast(R.string.login_success)
                    ActivityTack.finishAllActivity(PwdLoginActivity::class.java)
                    ActivityTack.finishAllActivity(LoginActivity::class.java)
                    MyApplication.instance.getUserInfo()

                    val intent = Intent(this, RobotListActivity::class.java)
                    intent.putExtra("common_list", "wifi_pwd")
                    startActivity(intent)
                    finish()
                }
                return
            }
            "110008" -> {
                ToastUtil.showToast(msg)
                return
            }
            "110009" -> {
                ToastUtil.showToast(msg)
                return
            }
        }
        ToastUtil.showToast(msg)
    }


    override fun gotoVerifyCodePage() {
        findViewById<TextView>(R.id.tv_get_code).isEnabled = false
        // The value is in seconds; setTimerTvStatus multiplies it by 1000 because CountDownTimer
        // takes milliseconds.
        setTimerTvStatus(60)
    }

    override fun restartCountdown() {

    }

    override fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?) {
    }


    override fun onDestroy() {
        // Cancelling stops further ticks from writing to this activity's views after it is
        // destroyed.
        if (myCountDownTimer != null) {
            myCountDownTimer!!.cancel()
        }

        super.onDestroy()
    }

    private fun setTimerTvStatus(times: Long) {
        // A running timer is cancelled first, so two countdowns never write to the same label.
        if (myCountDownTimer != null) {
            myCountDownTimer!!.cancel()
        }
        myCountDownTimer = MyCountDownTimer(times * 1000, 1000)
        myCountDownTimer!!.start()
    }

    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer
    (millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59999 ms left shows as 59s.
            findViewById<TextView>(R.id.tv_get_code).text = (millisUntilFinished / 1000).toString() + "s"
        }

        override fun onFinish() {
            findViewById<TextView>(R.id.tv_get_code).setText(R.string.login_get_code)
            findViewById<TextView>(R.id.tv_get_code).isEnabled = true
        }

    }

}
