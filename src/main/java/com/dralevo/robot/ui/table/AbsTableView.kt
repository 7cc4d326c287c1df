/*
 * View callbacks for showing the course list and the result of leaving a course.
 */
package com.dralevo.robot.ui.table

import com.dralevo.robot.presenter.BaseView

interface AbsTableView : BaseView {
    fun showCoursesList()
    fun showQuitCourses()
}
