/*
 * Read-only slot description built from start hour, start minute, loop day and duration; the
 * duration defaults to 60.
 */
package com.dralevo.robot.entity

class ClassTimePostEntity(start_hour: String = "", class_duration: Int = 60, loop_day: String = "", start_minute: Int = 0) {
    val class_duration = class_duration
    val loop_day = loop_day
    val start_hour = start_hour
    val start_minute = start_minute
}
