/*
 * Holds a nullable list of MessageEntity records, which stays null until one is set.
 */
package com.dralevo.robot.entity

class MessageListEntity(
        var message_list: List<MessageEntity>? = null
)
