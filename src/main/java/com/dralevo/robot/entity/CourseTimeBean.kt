/*
 * Serializable time slot whose equality and hash use only start_time and duration, while its
 * ordering parses start_time as an integer.
 */
package com.dralevo.robot.entity

import java.io.Serializable

class CourseTimeBean(var start_time:  String = "", var duration:Int = 60, var class_time_id: String = "", val loop_day: MutableList<String> = arrayListOf()): Serializable, Comparable<CourseTimeBean> {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CourseTimeBean) return false

        // class_time_id and loop_day are ignored, so slots with the same start and duration but
        // different days are equal in sets and maps.
        if (start_time != other.start_time) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        var result: Int = start_time.hashCode()
        result = 31 * result + duration
        return result
    }

    override fun compareTo(other: CourseTimeBean): Int {
        // start_time must be numeric or parseInt throws NumberFormatException; for example, "0930"
        // against "1400" gives 930 - 1400 = -470.
        return Integer.parseInt(this.start_time) - Integer.parseInt(other.start_time)
    }

}
