/*
 * Collects a phone number, enabling the next button only at exactly 11 characters, and asks the
 * presenter for a verification code. The activity serves as LoginPresenter's view: addPresenter
 * builds and stores it, and bindEvent wires the click and text listeners. When the presenter calls
 * gotoVerifyCodePage, the number goes on to InputCodeActivity.
 */
package com.dralevo.robot.ui.login

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BasePresenter
import kotlinx.android.synthetic.main.activity_input_phone.*

class InputPhoneActivity : BaseActivity(), View, android.view.View.OnClickListener {

    // Assigned only in addPresenter, so reading it before that call throws.
    private lateinit var presenter: Presenter

    override fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?) {

    }

    override fun restartCountdown() {
    }

    override fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity) {
    }

    override fun addPresenter(): BasePresenter {
        this.presenter = LoginPresenter(this)
        return presenter
    }

    override fun getLayoutResId(): Int = R.layout.activity_input_phone

    override fun initView() {

    }

    override fun initData() {
        tv_next.isEnabled = false
        // Brings up a numeric keyboard for the phone digits.
        et_input.inputType = InputType.TYPE_CLASS_NUMBER
        iv_clear.visibility = android.view.View.INVISIBLE
    }

    override fun bindEvent() {
        iv_clear.setOnClickListener(this)
        tv_next.setOnClickListener(this)

        et_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The next button only works for a full 11-digit phone number
                tv_next.isEnabled = s?.isNotEmpty() == true && s.toString().length == 11
                // With any text the clear icon shows and tv_cover is removed from layout with
                // GONE; when the field is empty it is the reverse.
                iv_clear.visibility = if (s?.isNotEmpty() == true) android.view.View.VISIBLE else android.view.View.INVISIBLE
                tv_cover.visibility = if (s?.isNotEmpty() == true) android.view.View.GONE else android.view.View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.iv_clear -> {
                // Clearing fires afterTextChanged, which disables next and hides the clear icon.
                et_input.setText("")
            }

            R.id.tv_next -> {
                presenter.getVerifyCode(et_input.text.toString(), false)
            }
        }
    }

    override fun gotoVerifyCodePage() {
        val intent = Intent(this, InputCodeActivity::class.java)
        // putExtras runs after putExtra, so an incoming "phone_num" extra would replace the typed
        // number.
        intent.putExtra("phone_num", et_input.text.toString()).putExtras(this.getIntent())
        startActivity(intent)

    }
}
