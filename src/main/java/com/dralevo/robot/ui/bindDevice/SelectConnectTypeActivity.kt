/*
 * Offers two ways to start the connection step with the Wi-Fi credentials passed in as wifi_ssid
 * and wifi_pwd. initData copies them into fields, and each option launches ConnectingActivity with
 * the same two extras plus a common_key naming the mode, "voice_connect" or "air_kiss_connect".
 * The AirKiss option first checks through NetworkUtil that the current Wi-Fi is 2.4 GHz and shows
 * a toast instead of continuing when it is not.
 */
package com.dralevo.robot.ui.bindDevice

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.NetworkUtil

class SelectConnectTypeActivity : BaseActivity() {
    /**
     * Both fields must be assigned in initData before either click handler runs, because reading a
     * lateinit property before assignment throws.
     */
    lateinit var wifiSSID :String
    lateinit var wifiPWD :String
    override fun initView() {
    }

    override fun initData() {
        wifiSSID = intent.getStringExtra("wifi_ssid")
        wifiPWD = intent.getStringExtra("wifi_pwd")
    }

    override fun bindEvent() {
        findViewById<ConstraintLayout>(R.id.con_voice).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                VoiceConnectNet()
            }
        })

        findViewById<ConstraintLayout>(R.id.con_airkiss).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Wi-Fi info is fetched on each tap rather than in initData, so the band check
                // uses the network at click time.
                val wifiInfo = NetworkUtil.getWifiInfo()
                if (!NetworkUtil.is24GHz(wifiInfo.frequency)) {
                    showToast("当前手机连接wifi不支持该功能")
                    return
                }
                AirKissConnectNet()
            }
        })
    }

    private fun VoiceConnectNet(){
        val connectIntent = Intent(this, ConnectingActivity::class.java)
        connectIntent.putExtra("wifi_ssid", wifiSSID)
        connectIntent.putExtra("wifi_pwd", wifiPWD)
        connectIntent.putExtra("common_key", "voice_connect")
        startActivity(connectIntent)
    }

    private fun AirKissConnectNet(){
        val connectIntent = Intent(this, ConnectingActivity::class.java)
        connectIntent.putExtra("wifi_ssid", wifiSSID)
        connectIntent.putExtra("wifi_pwd", wifiPWD)
        connectIntent.putExtra("common_key", "air_kiss_connect")
        startActivity(connectIntent)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_connect_type
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }
}
