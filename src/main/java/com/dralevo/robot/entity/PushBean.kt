package com.dralevo.robot.entity

/**
 * 收到推送的回答
 */
data class PushBean(

        var mid: String = "",// 消息 ID  com.dralevo.robot.entity.MessagePlayInfoEntity
        var send_time: Long = 0,// 接听来电时间

        var send_type: Int = 0,// 1:自问自答 2 普通问答 3@ 4戳一戳
        var msg_type: Int = 0,// 0:文本 1:语音
        var target_id: String = "",// 机器人id
        var message: String = ""// 语音是：音频 url 链接，文本是：文本信息
)
