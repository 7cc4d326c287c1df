/*
 * Holds access and refresh tokens plus openid, all defaulting to empty strings.
 */
package com.dralevo.robot.entity

 data class WxTokenInfo(
        var access_token: String = "",
        var openid: String = "",
        var refresh_token: String = ""
)
