/*
 * Presenter contract for the course table: leaving a course and loading the course list.
 */
package com.dralevo.robot.ui.table

import com.dralevo.robot.entity.CoursesListEntity
import com.dralevo.robot.presenter.BasePresenter

interface AbsTablePresenter : BasePresenter {
    fun quitCourses(item : CoursesListEntity.CoursesItemEntity)
    fun loadCoursesList()
}
