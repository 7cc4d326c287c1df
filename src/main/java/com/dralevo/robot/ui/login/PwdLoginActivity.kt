/*
 * Password login screen: it checks the phone and password fields, then asks the presenter to log
 * in with an empty verification code. showLogin branches on the returned code string. On "0" it
 * stores the phone, token and login state in SPEngine, refreshes the user info, and opens the
 * robot list. Another code may offer to set a password. The find-password link and that offer both
 * open SetPwdActivity with the typed phone number.
 */
package com.dralevo.robot.ui.login

import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import android.widget.TextView

import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil

import kotlinx.android.synthetic.main.activity_pwd_login.*

/**
 * Usage: 密码登录页面
 */
class PwdLoginActivity : BaseActivity(), View, android.view.View.OnClickListener {

    // Assigned only in addPresenter; being lateinit, any use before that call throws.
    private lateinit var presenter: Presenter

    override fun initData() {

    }

    override fun addPresenter(): BasePresenter {
        presenter = LoginPresenter(this)
        return presenter
    }

    override fun initView() {
        val tvTip = findViewById<TextView>(R.id.tv_tip)
        // The tip string resource contains markup, which fromHtml renders as styled text.
        tvTip.text = Html.fromHtml(getString(R.string.login_tip))
    }

    override fun bindEvent() {
        val tvTip = findViewById<TextView>(R.id.tv_tip)
        tvTip.setOnClickListener(this)
        val tvLogin = findViewById<TextView>(R.id.tv_login)
        tvLogin.setOnClickListener(this)
        val tvFindPwd = findViewById<TextView>(R.id.tv_find_pwd)
        tvFindPwd.setOnClickListener(this)
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.tv_tip -> {
                LoginActivity.StaticParams.goUserAgreement(this)
            }

            R.id.tv_login -> {
                var checkParams = true
                // Only an exactly 11-character phone passes; a 10-digit entry gets the toast and
                // no request is sent.
                if (edit_phone.text.isEmpty() || edit_phone.text.length != 11) {
                    ToastUtil.showToast("请输入正确的手机号")
                    checkParams = false
                } else if (edit_pwd.text.isEmpty()) {
                    ToastUtil.showToast("请输入密码")
                    checkParams = false
                }
                if (checkParams) {
                    // This dialog is dismissed in showLogin once the server answers.
                    showProgressDialog("请稍候", false)
                    // An empty string is passed as the code because this page collects only a
                    // phone and a password.
                    presenter.phoneLogin("", edit_phone.text.toString(), edit_pwd.text.toString())
                }
            }

            R.id.tv_find_pwd -> {
                // Only the phone is checked here; the password field may be empty when resetting.
                if (edit_phone.text.isEmpty() || edit_phone.text.length != 11) {
                    ToastUtil.showToast("请输入正确的手机号")
                } else {
                    val setPwdIntent = Intent(this, SetPwdActivity::class.java)
                    setPwdIntent.putExtra("phone_num", edit_phone.text.toString())
                    startActivity(setPwdIntent)
                }
            }
        }
    }

    override fun gotoVerifyCodePage() {

    }

    override fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?) {

    }

    override fun restartCountdown() {

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pwd_login
    }

    override fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity) {
        dismissProgressDialog()
        // Codes are compared as strings, exactly as the server returns them.
        when (code) {
            "0" -> {
                // The entity's fields are read only in this success branch, where res_data was
                // present.
                SPEngine.userInfo.phone = entity.phone_number
                SPEngine.userInfo.token = entity.access_token
                SPEngine.loginState = true
                showToast(R.string.login_success)
                MyApplication.instance.getUserInfo()
                ActivityTack.finishAllActivity(LoginActivity::class.java)
                val robotListIntent = Intent(this, RobotListActivity::class.java)
                robotListIntent.putExtra("common_list", "wifi_pwd")
                startActivity(robotListIntent)
                this.finish()
            }
            "110008", "110009" -> {
                // Shows the server's message, the same as the else branch.
                ToastUtil.showToast(msg)
            }
            "110010" -> { //未设置密码
                // Only the positive button opens SetPwdActivity with the current phone; any other
                // choice does nothing.
                DialogFactory.showChooseDialog(this, "未设置密码", "是否设置密码") { which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        val setPwdIntent = Intent(this, SetPwdActivity::class.java)
                        setPwdIntent.putExtra("phone_num", edit_phone.text.toString())
                        startActivity(setPwdIntent)
                    }
                }
            }
            else -> {
                ToastUtil.showToast(msg)
            }
        }
    }
}
