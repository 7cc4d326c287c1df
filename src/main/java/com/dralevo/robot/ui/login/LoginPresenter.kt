/*
 * Runs the login and registration requests for a login screen and reports each result back through
 * the View callbacks. Each method starts an RxJava chain from a repository, moves the result to
 * the UI thread and branches on the server response. Success and server-refused paths dismiss the
 * progress dialog the screen opened, except phoneLogin, which leaves that to view.showLogin.
 * WeChat login chains three requests: exchange the code for a token and openid, fetch the WeChat
 * profile, then post that profile to the backend, which returns this app's access token.
 */
package com.dralevo.robot.ui.login

import android.arch.lifecycle.Lifecycle

import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.net.HttpManager
import com.dralevo.robot.net.repository.UserRepository
import com.dralevo.robot.net.repository.WxRepository
import com.dralevo.robot.net.service.WxLoginService
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO

import io.reactivex.functions.Consumer

/**
 * 登录或注册
 */
class LoginPresenter(private val view: View) : AbsPresenter(), Presenter {
    /**
     * On success only the phone number is handed to saveUserData, with no profile or token; a
     * refused code shows the server's message instead.
     */
    override fun verifyCode(phone: String, code: String) {
        UserRepository.getInstance()
                .verifyCode(phone, code)
                .observeOnUI()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer {
                    view.dismissProgressDialog()
                    if (it.isSuccess()) {
                        view.saveUserData(null, null, phone)
                    } else {
                        view.showToast(it.msg)
                    }
                }, Consumer {
                    view.showNetErrorToast()
                })
    }

    /**
     * isRegain picks the follow-up: true restarts the countdown for a resend, false opens the
     * verification page after the first request.
     */
    override fun getVerifyCode(phoneNum: String, isRegain: Boolean) {
        UserRepository.getInstance()
                .getVerifyCode(phoneNum)
                .observeOnUI()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer {
                    view.dismissProgressDialog()
                    if (it.isSuccess()) {
                        if (isRegain) {
                            view.restartCountdown()
                        } else {
                            view.gotoVerifyCodePage()
                        }
                    } else {
                        view.showToast(it.msg)
                    }

                }, Consumer {
                    view.showNetErrorToast()
                })
    }

    override fun wxLogin(code: String) {
        // 1.获取 access_token + openid
        WxRepository.getWxToken(code)
                .observeOnUI()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .filter {
                    // A value dropped here never reaches flatMap or subscribe, so this branch must
                    // dismiss the dialog and show the toast itself, or the progress dialog would
                    // stay up.
                    if (it.access_token.isNotEmpty() && it.openid.isNotEmpty()) {
                        true
                    } else {
                        view.dismissProgressDialog()
                        view.showToast("登陆失败")
                        false
                    }
                }
                .flatMap {
                    // Second request: uses the token and openid from the first response to fetch
                    // the WeChat user profile.
                    WxRepository.getWxUserInfo(it.access_token, it.openid)
                }
                .observeOnUI()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .filter {
                    // Same drop-and-report rule as the first filter, now requiring a unionid as
                    // well as an openid.
                    if (it.unionid.isNotEmpty() && it.openid.isNotEmpty()) {
                        true
                    } else {
                        view.dismissProgressDialog()
                        view.showToast("登陆失败")
                        false
                    }
                }
                .flatMap {
                    // Keys are the backend's form field names; values are copied straight from the
                    // WeChat profile.
                    val map = hashMapOf<String, String>()
                    map["avatar_url"] = it.headimgurl//字符串 头像地址
                    map["gender"] = it.sex
                    map["nick_name"] = it.nickname//字符串 用户昵称
                    map["open_id"] = it.openid//字符串 用户openId
                    map["union_id"] = it.unionid//字符串 用户unionId
                    // The profile is saved before the backend login runs, so it is kept even if
                    // that login later fails.
                    view.saveUserData(it, null, null)
                    val service = HttpManager.getService(WxLoginService::class.java, "robot-weixin/")
                    // The backend request is subscribed on the IO scheduler, and the observeOnUI
                    // below brings its result back to the main thread.
                    service.wxLogin(map).subscribeOnIO()
                }
                .observeOnUI()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer {
                    view.dismissProgressDialog()
                    // Both a success flag and a non-null res_data are required; either missing
                    // falls through to the server message.
                    if (it.isSuccess() && it.res_data != null) {
                        val map = it.res_data
                        val access_token = map.get("access_token")
                        val phoneNum = map.get("phone_number")
                        // A missing or empty access_token is reported as a network error even
                        // though the server said success.
                        if (access_token.isNullOrEmpty()) {
                            view.showNetErrorToast()
                        } else {
                            view.saveUserData(null, access_token, phoneNum) // 1.保存登陆信息
                        }
                    } else {
                        view.showToast(it.msg)
                    }
                }, Consumer {
                    view.showNetErrorToast()
                })
    }

    /**
     * The repository takes code, pwd, phone in that order. The raw code and message go to
     * showLogin, which does all branching and dismisses the dialog.
     */
    override fun phoneLogin(code: String, phone: String, pwd: String) {
        UserRepository.getInstance().requestPhoneLogin(code, pwd, phone)
                .observeOnUI()
                .subscribe(Consumer {
                    val code = it.code
                    val msg = it.msg
                    // a refused login (wrong code or password, 110010) has no res_data
                    val entity = it.res_data ?: UserPhoneLoginEntity()
                    view.showLogin(code, msg, entity)
                }, Consumer {
                    view.showNetErrorToast()
                })
    }
}
