/*
 * Serializable course with an id, a title and a mutable CourseTimeBean list that is empty by
 * default.
 */
package com.dralevo.robot.entity

import java.io.Serializable
import java.util.ArrayList

class AddCourseBean(
    var course_id: String = "",
    var course_title: String = "",
    val time: MutableList<CourseTimeBean> = ArrayList()
) : Serializable
