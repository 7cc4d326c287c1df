/*
 * Fetches albums for a category in pages of 20, keeps them in one list shared with the view, and
 * reports each outcome through IClassifyView.
 */
package com.dralevo.robot.ui.content.classify

import android.arch.lifecycle.Lifecycle

import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.threadChange
import com.dralevo.robot.ui.content.albumList.AlbumListEntity

class ClassifyListPresenter(private val view: IClassifyView, private val classifyId: String, private val childId: String?) : AbsPresenter(), IClassifyPresenter {

    /**
     * Next page for load-more. A refresh that returns a list sets it to 2, and each appended page
     * adds one: refresh reads page 1, then load-more reads 2 and leaves 3.
     */
    private var cachePage = 0
    private val dataList = arrayListOf<AlbumListEntity.AlbumListBean>()
    override fun loadDataList(refresh: Boolean) {
        val page = if (refresh) 1 else cachePage
        CourseRepository.getInstance().requestClassifySeriesList(classifyId, childId, page, 20)
                .threadChange()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    if (it.isSuccess() && it.res_data != null) {
                        val series_list = it.res_data.series_list
                        if (refresh) {
                            dataList.clear()
                            series_list?.apply {
                                dataList.addAll(this)
                                cachePage = 2
                            }
                        } else {
                            series_list?.apply {
                                dataList.addAll(this)
                                cachePage++
                            }
                        }
                        view.onLoadSuccess(refresh)
                        // A null or short page is the last one. hasNoMore is skipped when the list
                        // is empty, so the empty page gets no no-more footer.
                        if (series_list == null || series_list.size < 20) {
                            if (dataList.isNotEmpty()) view.hasNoMore()
                        }
                    } else {
                        view.onLoadFailed(it.msg, refresh)
                    }
                }, {
                    // A stream error passes a null message, so the view falls back to its own
                    // network error text.
                    view.onLoadFailed(null, refresh)
                })
    }

    override fun getDataList(): ArrayList<AlbumListEntity.AlbumListBean> {
        return dataList
    }
}
