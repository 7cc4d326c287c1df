/*
 * One step of a device setup flow: tapping tv_next opens SelectConnectTypeActivity and passes on
 * the wifi_ssid and wifi_pwd extras this screen was started with.
 */
package com.dralevo.robot.ui.bindDevice

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter

class OpenMatchNetActivity : BaseActivity() {
    override fun initView() {}

    override fun initData() {}

    override fun bindEvent() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val nextIntent = Intent(this@OpenMatchNetActivity, SelectConnectTypeActivity::class.java)
                // Extras are copied unchanged, and this screen is not finished, so back returns
                // here.
                nextIntent.putExtra("wifi_ssid", intent.getStringExtra("wifi_ssid"))
                nextIntent.putExtra("wifi_pwd", intent.getStringExtra("wifi_pwd"))
                startActivity(nextIntent)
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_open_match_net
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }
}
