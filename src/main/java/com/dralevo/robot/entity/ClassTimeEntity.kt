/*
 * Mutable holder for one class time slot: its id, duration, loop day, and start and end times as
 * Long values that default to zero.
 */
package com.dralevo.robot.entity

class ClassTimeEntity(class_duration: Int = 0, class_time_id: String = "", end_time: Long = 0, loop_day: String = "", start_time: Long = 0) {
    var class_duration = class_duration
    var class_time_id = class_time_id
    var end_time = end_time
    var loop_day = loop_day
    var start_time = start_time
}
