/*
 * Callbacks through which the login presenter returns login results, user data and code-countdown
 * events to a screen.
 */
package com.dralevo.robot.ui.login

import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BaseView

interface View : BaseView {
    fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?)
    fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity)
    fun gotoVerifyCodePage()
    fun restartCountdown()
}
