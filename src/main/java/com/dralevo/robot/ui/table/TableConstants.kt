/*
 * Shared weekday data in which the string index "0" to "6" stands for 周日 through 周六; each get()
 * property builds a new collection on every read.
 */
package com.dralevo.robot.ui.table

/**
 * 课程中星期
 */
fun getWeekList(): List<String> =
        arrayListOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

val weekMap: Map<String, String> get() =
        hashMapOf("0" to "周日", "1" to "周一", "2" to "周二", "3" to "周三", "4" to "周四", "5" to "周五", "6" to "周六")

/**
 * 课程中周期标准
 */
val everyday: List<String> get() =
        arrayListOf("0", "1", "2", "3", "4", "5", "6")

val workday: List<String> get() =
        arrayListOf("1", "2", "3", "4", "5")

val weekends: List<String> get() =
        arrayListOf("0", "6")
