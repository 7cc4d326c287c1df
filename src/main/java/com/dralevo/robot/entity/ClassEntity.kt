/*
 * Minimal class entry with a series id, a title and a loop_day string, all empty by default.
 */
package com.dralevo.robot.entity

class ClassEntity(
    var class_series_id: String = "",
    var series_title: String = "",
    var loop_day: String = ""
)
