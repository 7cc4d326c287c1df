/*
 * Loads album series for a classify id and an optional child id, 20 per page. The view reads
 * `dataList` through `getDataList` and is told what changed through callbacks. A refresh requests
 * page 1, replaces the list and sets `cachePage` to 2. A load-more requests `cachePage`, appends
 * the results and advances the page. The request is bound to `ON_DESTROY`, so its result is not
 * delivered after the owner is destroyed.
 */
package com.dralevo.robot.ui.content.theme

import android.arch.lifecycle.Lifecycle

import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.threadChange
import com.dralevo.robot.ui.content.albumList.AlbumListEntity
import com.dralevo.robot.ui.content.classify.IClassifyPresenter
import com.dralevo.robot.ui.content.classify.IClassifyView

class ThemeSeriesPresenter(private val view: IClassifyView, private val classifyId: String, private val childId: String?) : AbsPresenter(),
    IClassifyPresenter {
    /**
     * The next page number to request on load-more. It stays 0 until a refresh returns a non-null
     * list.
     */
    private var cachePage = 0
    private val dataList = arrayListOf<AlbumListEntity.AlbumListBean>()
    override fun getDataList() = dataList

    override fun loadDataList(refresh: Boolean) {
        val page = if (refresh) 1 else cachePage
        bindToLifeEvent(
            CourseRepository.getInstance().requestThemeSeriesList(classifyId, childId, page, 20).threadChange(),
            Lifecycle.Event.ON_DESTROY
        )
            .subscribe({ response ->
                if (response.isSuccess && response.res_data != null) {
                    val list = response.res_data.series_list
                    // A refresh clears old data even when the new list is null; `cachePage` is
                    // only reset when a list actually arrives.
                    if (refresh) {
                        dataList.clear()
                        if (list != null) {
                            dataList.addAll(list)
                            cachePage = 2
                        }
                    } else {
                        //添加更多
                        if (list != null) {
                            dataList.addAll(list)
                            cachePage++
                        }
                    }
                    view.onLoadSuccess(refresh)
                    // Fewer than 20 items (or none) means the last page. For example, 13 items
                    // signal `hasNoMore`. If `dataList` ends up empty, that signal is skipped.
                    if ((list == null || list.size < 20) && dataList.isNotEmpty()) {
                        view.hasNoMore()
                    }
                } else {
                    // Also reached when the response reports success but `res_data` is null.
                    view.onLoadFailed(response.msg, refresh)
                }
            }, {
                // A stream error, such as a network failure, is reported with no message.
                view.onLoadFailed(null, refresh)
            })

    }
}
