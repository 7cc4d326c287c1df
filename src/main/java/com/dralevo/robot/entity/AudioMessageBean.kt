/*
 * Flat record of one audio message: sender details, send time, type codes, audio length and URL,
 * and text.
 */
package com.dralevo.robot.entity

data class AudioMessageBean(
    var mid: String = "",
    var creator_id: String = "",
    var creator_avatar_address: String = "",
    var creator_nick_name: String = "",
    var send_time: Long = 0,
    var send_type: Int = 0,
    var msg_type: Int = 0,
    var audio_duration: Long = 0,
    var audio_url: String = "",
    var message: String = ""
)
