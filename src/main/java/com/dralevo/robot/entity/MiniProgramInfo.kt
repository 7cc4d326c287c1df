package com.dralevo.robot.entity

/**
 * 小程序信息
 */
class MiniProgramInfo(
        var description: String = "",
        var path: String = "",
        var title: String = "",
        var user_name: String = "",
        var web_page_url: String = ""
)
