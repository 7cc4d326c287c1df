/*
 * Login actions a login screen asks for; LoginPresenter performs each as a network request.
 */
package com.dralevo.robot.ui.login

import com.dralevo.robot.presenter.BasePresenter

interface Presenter : BasePresenter {
    fun getVerifyCode(phoneNum: String, isRegain: Boolean)
    fun verifyCode(phone: String, code: String)
    fun wxLogin(code: String)
    fun phoneLogin(code: String, phone: String, pwd: String)
}
