package com.dralevo.robot.entity

/**
 * 公共留言信息
 */
data class MessageEntity(
        var create_time: Long = 0L,
        var message_content: String = "",//回答的音频文件与轨道

        var message_duration: Long = 0L,//音频时长
        var message_text: String = "",
        var play_status: Boolean = true,//播放状态
        var position: String = "",
        var send_call_name: String = "",//问的人的称呼
        var user_id: String = ""//问的人的ID
)
