/*
 * Holds a user's profile fields as mutable strings.
 */
package com.dralevo.robot.entity

/**
 * Because every parameter defaults to an empty string, Kotlin also generates a no-argument
 * constructor.
 */
data class WxUserInfo(
         var openid: String = "",
         var nickname: String = "",
         var sex: String = "",
         var language: String = "",
         var city: String = "",
         var province: String = "",
         var country: String = "",
         var headimgurl: String = "",
         var unionid: String = ""
)
