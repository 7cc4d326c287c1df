/*
 * Summary of a class series with course counts, creation time, image, last course and a
 * ClassTimeEntity list that is null by default.
 */
package com.dralevo.robot.entity

class ClassInfoEntity(
    var class_series_id: String = "",
    var course_count: Int = 0,
    var create_time: Long = 0,
    var img_url: String = "",
    var last_course: String = "",
    var playing_course_count: Int = 0,
    var series_id: String = "",
    var series_title: String = "",
    var class_time: List<ClassTimeEntity>? = null
)
