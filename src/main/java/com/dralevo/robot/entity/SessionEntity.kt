/*
 * Summary of one family conversation: avatar, names, member count, message type and last message
 * details.
 */
package com.dralevo.robot.entity

/**
 * As a data class, equals and hashCode compare all nine properties.
 */
data class SessionEntity(
        var avatar_address: String = "",
        var family_id: String = "",
        var nick_name: String = "",
        var member_count: Int = 0,
        var message_type: Int = 0,
        var last_user: String = "",
        var call_name: String = "",
        var last_content: String = "",
        var last_time: Long = 0
)
