/*
 * Wraps the session list, which is null until it is set.
 */
package com.dralevo.robot.entity

class SessionListEntity(
        var family_list: List<SessionEntity>? = null
)
