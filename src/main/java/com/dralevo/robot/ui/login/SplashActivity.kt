/*
 * Launch screen that asks for READ_PHONE_STATE through AndPermission and does its work only once
 * the permission is granted. On grant, it starts the XMPP robot service if it is not running,
 * binds to it, and schedules a two-second timer that opens MainActivity and finishes the splash.
 * Alongside the timer it fetches the common config and stores res_data in SPEngine.configInfo when
 * the response reports success. On denial it only shows a toast and stays on this screen.
 */
package com.dralevo.robot.ui.login

import android.content.Intent

import com.talrera.common.xmpp.service.XMPPRobotService
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.net.repository.CommonRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.main.MainActivity
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.SPEngine
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun addPresenter(): BasePresenter? {
        return null;
    }

    override fun initView() {

    }

    override fun initData() {

        AndPermission
            .with(this)
            .permission("android.permission.READ_PHONE_STATE")
            .onGranted(object : Action {
                override fun onAction(data: MutableList<String>?) {

                    // The service is started only when it is not already running, but binding
                    // happens in both cases.
                    if (!XMPPRobotService.isServiceRunning(this@SplashActivity, XMPPRobotService::class.java.name)) {
                        MyApplication.instance.startXmppService()
                    }
                    MyApplication.instance.bindXMppService()

                    // The delay does not wait for the config request below; the two run
                    // independently, so MainActivity can open before systemConfig is stored.
                    observeOnUI(Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())).subscribe {
                        if (SPEngine.loginState) {
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        } else {
                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        }
                        finish()
                    }

                    observeOnUI(CommonRepository.getCommonConfig()).subscribe({ entity ->
                        if (entity.isSuccess) {
                            entity.res_data?.let {
                                SPEngine.configInfo.systemConfig = it
                            }
                        }
                    }) { it.printStackTrace() }
                }
            })
            .onDenied(object : Action {
                override fun onAction(data: MutableList<String>?) {
                    showToast("请开启读取系统权限后继续使用")
                }
            })
            .start()


    }


    override fun bindEvent() {
    }

}
