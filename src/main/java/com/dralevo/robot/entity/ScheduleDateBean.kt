/*
 * One serializable schedule cell, located by line, time and weekday; its course details default to
 * empty, zero or false.
 */
package com.dralevo.robot.entity

import java.io.Serializable

class ScheduleDateBean(
        val line: Int,
        val time: String,
        val dayOfWeek: String,
        var id: String = "",//课程id
        var title: String = "",//课程名
        var color: Int = 0,//颜色类型
        var showAdd: Boolean = false//显示添加
) : Serializable
