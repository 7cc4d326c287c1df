package com.dralevo.robot.entity

/**
 * 消息播放的数据
 */
class MessagePlayInfoEntity {
    var msg_type: Int = 0// 0:文本 1:语音
    var play_type: Int = 0// 1:重播
    var send_time: Long = 0
    var send_type: Int = 0// 1:自问自答 2 普通问答 3@ , 6 流程改造后 text 留言 !5 audio 留言
    var mid: String = ""
    /**
     * msg_type decides how message is read: 1 means an audio address, 0 plain text.
     */
    var message: String = ""// 语音是：audio 地址 文本是：text
    var target_id: String = ""
    var series_id: String = ""
    var series_name: String = ""
    var course_id: String = ""//有则为自问自答否则为普通问答
    var course_name: String = ""//有则为自问自答否则为普通问答
    var course_image: String = ""//有则为自问自答否则为普通问答
    var robot_id: String = ""//指定机器人回答（只有流程改造后才有字段）
}
