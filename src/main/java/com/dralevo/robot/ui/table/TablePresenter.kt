/*
 * Loads the course list and quits courses through ClassRepository, keeping loaded items in
 * mCoursesList and telling the view what to show. A successful load appends to the list and then
 * calls showCoursesList. A successful quit removes the item and calls showQuitCourses. Any
 * response that is not a success is shown as a toast with its msg.
 */
package com.dralevo.robot.ui.table

import com.dralevo.robot.entity.CoursesListEntity
import com.dralevo.robot.net.repository.ClassRepository
import com.dralevo.robot.presenter.AbsPresenter
import io.reactivex.functions.Consumer

/**
 * 课程的presenter
 */
class TablePresenter(val view: AbsTableView) : AbsPresenter(), AbsTablePresenter {

    /**
     * Each load appends without clearing, so calling loadCoursesList twice keeps both results.
     */
    var mCoursesList: ArrayList<CoursesListEntity.CoursesItemEntity> = ArrayList()

    override fun loadCoursesList() {
        // A failed request shows the network error toast.
        ClassRepository.requestCoursesList().subscribe(
                Consumer {
                    if (it.isSuccess() && it.res_data?.class_list != null) {
                        mCoursesList.addAll(it.res_data!!.class_list)
                        view.showCoursesList()
                    } else {
                        view.showToast(it.msg)
                    }
                },
                Consumer {
                    view.showNetErrorToast()
                })
    }

    override fun quitCourses(item: CoursesListEntity.CoursesItemEntity) {
        //退出课程，请求接口
        val classSeriesId = item.class_series_id
        val seriesId = item.series_id
        ClassRepository.requestQuitCourses(classSeriesId, seriesId).subscribe(
                Consumer {
                    if (it.isSuccess()) {
                        if (!mCoursesList.isEmpty())
                            // Removes the first element equal to item; showQuitCourses is called
                            // even if nothing matched.
                            mCoursesList.remove(item)
                        view.showQuitCourses()
                    } else {
                        view.showToast(it.msg)
                    }
                },
                Consumer {
                    view.showNetErrorToast()
                })
    }

}
