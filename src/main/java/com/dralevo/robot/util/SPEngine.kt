/*
 * Serves as one shared access point for stored data: it keeps the login flag in the "CommonData"
 * file and builds the user, robot and config stores lazily on first use. clearUserInfo resets the
 * user and robot stores together.
 */
package com.dralevo.robot.util

import android.annotation.SuppressLint
import android.content.Context

import com.dralevo.robot.MyApplication

import kotlin.jvm.JvmStatic

@SuppressLint("CommitPrefEdits")
object SPEngine {

    @JvmStatic
    fun getSPEngine() = this

    private val sharedPreferences = MyApplication.instance.applicationContext.getSharedPreferences(
        "CommonData",
        Context.MODE_PRIVATE
    )
    private val editor = sharedPreferences.edit()

    val userInfo: UserInfo by lazy { UserInfo() }
    val robotInfo: RobotInfo by lazy { RobotInfo() }
    val configInfo: ConfigInfo by lazy { ConfigInfo() }

    private var loginFlag = sharedPreferences.getBoolean("login_state", false)

    var loginState: Boolean
        get() {
            // Both parts must hold, so a stored flag of true with an empty token gives false.
            return loginFlag && userInfo.token.isNullOrEmpty().not()
        }
        set(value) {
            loginFlag = value
            editor.putBoolean("login_state", value).apply()
        }
    fun clearUserInfo() {
        userInfo.clear()
        robotInfo.clear()
    }

}
