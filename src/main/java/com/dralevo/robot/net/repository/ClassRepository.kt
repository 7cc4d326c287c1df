/*
 * Wraps the ClassService endpoints under the "robot-class/" path as Observables for schedules,
 * course lists, course search, subscription switches and course-time edits. Every call that needs
 * the robot id reads it from SPEngine at call time. Each call then builds either plain arguments
 * or a string-keyed map and passes the service's Observable through threadChange before returning
 * it. Both the edit and add paths turn loop-day lists into comma-joined strings before sending.
 */
package com.dralevo.robot.net.repository

import com.dralevo.robot.entity.AddClassPostEntity
import com.dralevo.robot.entity.AddCourseBean
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.ClassInfoEntity
import com.dralevo.robot.entity.ClassTimePostEntity
import com.dralevo.robot.entity.CourseSearchEntity
import com.dralevo.robot.entity.CourseTimeBean
import com.dralevo.robot.entity.CoursesListEntity
import com.dralevo.robot.entity.ScheduleListEntity
import com.dralevo.robot.net.HttpManager
import com.dralevo.robot.net.JsonParse
import com.dralevo.robot.net.service.ClassService
import com.dralevo.robot.ui.threadChange
import com.dralevo.robot.util.SPEngine

import io.reactivex.Observable

class ClassRepository {
    companion object {

        /**
         * The custom getter has no backing field, so HttpManager.getService is called again on
         * every request rather than once for the class.
         */
        private val service: ClassService
            get() = HttpManager.getService(ClassService::class.java, "robot-class/")

        fun requestTableList(): Observable<BaseEntity<ScheduleListEntity>> =
                service.requestTableList(SPEngine.robotInfo.robotId).threadChange()

        fun requestCoursesList(): Observable<BaseEntity<CoursesListEntity>> =
                service.requestCoursesList(SPEngine.robotInfo.robotId).threadChange()

        fun requestClearCourses(): Observable<BaseEntity<Any>> = service.requestClearCourses(hashMapOf("robot_id" to SPEngine.robotInfo.robotId)).threadChange()

        fun requestCourseInfo(class_series_id: String): Observable<BaseEntity<ClassInfoEntity>> = service.requestCourseInfo(class_series_id, SPEngine.robotInfo.robotId).threadChange()

        fun requestSetSwitch(status: String): Observable<BaseEntity<Any>> = service.requestSetSwitch(hashMapOf("status" to status, "robot_id" to SPEngine.robotInfo.robotId)).threadChange()

        /**
         * Either id may be null, and the map carries whatever is given alongside the robot id.
         */
        fun requestQuitCourses(class_series_id: String?, series_id: String?): Observable<BaseEntity<Any>> = service.requestQuitCourses(hashMapOf("class_series_id" to class_series_id,
                "series_id" to series_id,
                "robot_id" to SPEngine.robotInfo.robotId)).threadChange()

        fun requestFavCourses(page: Int, size: Int): Observable<BaseEntity<CourseSearchEntity>> = service.requestFavCourses(SPEngine.robotInfo.robotId, page.toString(), size.toString()).threadChange()

        /**
         * Unlike the other list calls, the search sends no robot id; page and size go out as
         * decimal strings, e.g. 2 becomes "2".
         */
        fun requestSearchCourses(keyword: String, page: Int, size: Int): Observable<BaseEntity<CourseSearchEntity>> = service.requestSearchCourses(keyword, page.toString(), size.toString()).threadChange()

        /**
         * Sends the edited time as a flat string map in which duration is turned into text and
         * start_minute is always "0", so only the hour of the start is taken from the bean.
         */
        fun requestEditCourseTime(courseTimeBean: CourseTimeBean): Observable<BaseEntity<Any>> {
            val s = StringBuilder()
            // Joins loop_day with no trailing comma, e.g. [1, 3, 5] gives "1,3,5"; an empty list
            // gives an empty string.
            courseTimeBean.loop_day.forEachIndexed { index, i ->
                s.append(i)
                if (index != courseTimeBean.loop_day.lastIndex) s.append(",")
            }
            return service.requestEditCourseTime(hashMapOf("class_duration" to courseTimeBean.duration.toString(),
                    "class_time_id" to courseTimeBean.class_time_id,
                    "loop_day" to s.toString(),
                    "start_hour" to courseTimeBean.start_time,
                    "robot_id" to SPEngine.robotInfo.robotId,
                    "start_minute" to "0")
            ).threadChange()
        }

        fun requestDelCourseTime(class_time_id: String): Observable<BaseEntity<Any>> = service.requestDelCourseTime(hashMapOf("class_time_id" to class_time_id, "robot_id" to SPEngine.robotInfo.robotId)).threadChange()

        /**
         * Converts each requested time into a ClassTimePostEntity with comma-joined days, then
         * serializes the whole list into one JSON string that travels in the class_time field
         * beside the course id.
         */
        fun requestAddCourseToTable(addCourseBean: AddCourseBean): Observable<BaseEntity<Any>> {
            // Sized to the number of time entries because exactly one post entity is added per
            // entry.
            val classTimes = ArrayList<ClassTimePostEntity>(addCourseBean.time.size)
            addCourseBean.time.forEach {
                val s = StringBuilder()
                it.loop_day.forEachIndexed { index, i ->
                    s.append(i)
                    if (index != it.loop_day.lastIndex) s.append(",")
                }
                classTimes.add(ClassTimePostEntity(it.start_time, it.duration, s.toString()))
            }
            return service.requestAddCourseToTable(AddClassPostEntity(addCourseBean.course_id, class_time = JsonParse.getJsonString(classTimes))).threadChange()
        }

    }
}
