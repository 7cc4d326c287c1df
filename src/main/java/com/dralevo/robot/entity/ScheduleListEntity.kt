/*
 * A nullable class list with a status flag; curTime is stamped at construction.
 */
package com.dralevo.robot.entity

class ScheduleListEntity(
        var class_list: List<ClassListEntity>? = null,
        var curTime: Long = System.currentTimeMillis(),
        var status: Boolean = false
) {

}
