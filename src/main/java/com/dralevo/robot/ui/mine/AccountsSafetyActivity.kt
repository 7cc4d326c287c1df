/*
 * Shows the account security screen, reading from SPEngine.userInfo whether a password has been
 * set, the phone number and the nickname. It also offers a row that opens SetPwdActivity. The text
 * and the colour of the password hint both depend on isSetPassword.
 */
package com.dralevo.robot.ui.mine

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.login.SetPwdActivity
import com.dralevo.robot.util.AppUtil
import com.dralevo.robot.util.SPEngine

class AccountsSafetyActivity : BaseActivity()
{

    override fun getLayoutResId(): Int
    {
        return R.layout.activity_accounts_safety
    }

    override fun initView()
    {
    }

    override fun initData()
    {
        // The hint is written only here; nothing in this class updates it after the password
        // changes.
        if (SPEngine.userInfo.isSetPassword)
        {
            findViewById<TextView>(R.id.tv_pwd_hint).text = getString(R.string.have_set_pwd)
            findViewById<TextView>(R.id.tv_pwd_hint).setTextColor(ContextCompat.getColor(this,R.color.text_main))
        }else
        {
            findViewById<TextView>(R.id.tv_pwd_hint).text = getString(R.string.no_set_pwd)
            findViewById<TextView>(R.id.tv_pwd_hint).setTextColor(ContextCompat.getColor(this,R.color.main_color))
        }

        // The phone number is passed through AppUtil.getPhoneString before it is shown, rather
        // than displayed as stored.
        findViewById<TextView>(R.id.tv_phone_hint).text = AppUtil.getPhoneString(SPEngine.userInfo.phone)
        findViewById<TextView>(R.id.tv_wx_hint).text = SPEngine.userInfo.nickName
    }

    override fun bindEvent()
    {
        findViewById<ConstraintLayout>(R.id.cl_pwd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View)
            {
                // SetPwdActivity receives the stored phone number under the phone_num extra.
                startActivity(Intent(this@AccountsSafetyActivity, SetPwdActivity::class.java).putExtra("phone_num", SPEngine.userInfo.phone))
            }
        })
    }

    override fun addPresenter(): BasePresenter?
    {
        return null
    }
}
