/*
 * Holds a series id, a robot id and a class time; only class_time can change after construction.
 */
package com.dralevo.robot.entity

import com.dralevo.robot.util.SPEngine

class AddClassPostEntity {
    val series_id: String
    val robot_id: String
    var class_time: String

    /**
     * Leaving out robot_id reads SPEngine.robotInfo.robotId on each call.
     */
    constructor(series_id: String, robot_id: String = SPEngine.robotInfo.robotId, class_time: String = "") {
        this.series_id = series_id
        this.robot_id = robot_id
        this.class_time = class_time
    }
}
