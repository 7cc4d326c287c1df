/*
 * Stores the user's profile and account data in the private "UserInfo" preferences file, caching
 * each value in a property that is read once at construction. Setters change the cached field and
 * then persist the key through one shared editor with apply. clear() writes back the same values
 * the getters fall back to, so a cleared store reads the same as one that was never written.
 */
package com.dralevo.robot.util

import android.annotation.SuppressLint
import android.content.Context

import com.dralevo.robot.MyApplication

@SuppressLint("CommitPrefEdits")
class UserInfo {
    private val userInfoSP = MyApplication.instance.applicationContext.getSharedPreferences(
        "UserInfo",
        Context.MODE_PRIVATE
    )
    private val userInfoEditor = userInfoSP.edit()
    /**
     * token
     */
    var token: String = userInfoSP.getString("token", "201804231656")
        set(value) {
            // As in every setter here, the field changes before apply, so reads return the new
            // value at once while the disk write finishes in the background.
            field = value
            userInfoEditor.putString("token", value).apply()
        }
    /**
     * phone 手机号
     */
    var phone: String = userInfoSP.getString("phone", "")
        set(value) {
            field = value
            userInfoEditor.putString("phone", value).apply()
        }
    /**
     * avatarAddress 头像地址
     */
    var avatarAddress: String = userInfoSP.getString("avatar_address", "")
        set(value) {
            field = value
            userInfoEditor.putString("avatar_address", value).apply()
        }

    /**
     * imAccount  环信 账号
     */
    var imAccount: String = userInfoSP.getString("im_account", "")
        set(value) {
            field = value
            userInfoEditor.putString("im_account", value).apply()
        }
    /**
     * imUserId 环信 user_id
     */
    var imUserId: String = userInfoSP.getString("im_user_id", "")
        set(value) {
            field = value
            userInfoEditor.putString("im_user_id", value).apply()
        }

    /**
     * nickName 昵称
     */
    var nickName: String = userInfoSP.getString("nick_name", "")
        set(value) {
            field = value
            userInfoEditor.putString("nick_name", value).apply()
        }

    /**
     * userId 用户id
     */
    var userId:String = userInfoSP.getString("user_id", "")
        set(value) {
            field = value
            userInfoEditor.putString("user_id", value).apply()
        }

    /**
     * showVersionTip 升级版本，最新版本，不再提示
     */
    var showVersionTip:Boolean = userInfoSP.getBoolean("showVersionTip", false)
        set(value) {
            field = value
            userInfoEditor.putBoolean("showVersionTip", value).apply()
        }
    /**
     * isSetPassword 是否已设置密码
     */
    var isSetPassword:Boolean = userInfoSP.getBoolean("isSetPassword", false)
        set(value) {
            field = value
            userInfoEditor.putBoolean("isSetPassword", value).apply()
        }
    /**
     * birthday 生日
     */
    var birthday:String = userInfoSP.getString("birthday", "")
        set(value) {
            field = value
            userInfoEditor.putString("birthday", value).apply()
        }

    /**
     * 性别
     */
    var gender: Int = userInfoSP.getInt("gender", 0)
        set(value) {
            field = value
            userInfoEditor.putInt("gender", value).apply()
        }

    /**
     * 清除用户信息
     */
    fun clear() {
        // Each reset goes through its setter, so it is also written to the file; the order has no
        // effect because every key is independent.
        token = "201804231656"
        phone = ""
        avatarAddress = ""
        imAccount = ""
        imUserId = ""
        nickName = ""
        userId = ""
        gender = 0
        birthday = ""
        showVersionTip = false
        isSetPassword = false
    }
}
