/*
 * A serializable schedule made of a timestamp, time labels and schedule cells, with both lists
 * starting empty.
 */
package com.dralevo.robot.entity

import java.io.Serializable

class ScheduleBean(
        var curTime: Long = 0,
        val timeList: MutableList<String> = arrayListOf(),
        val scheduleList: MutableList<ScheduleDateBean> = arrayListOf()
) : Serializable
