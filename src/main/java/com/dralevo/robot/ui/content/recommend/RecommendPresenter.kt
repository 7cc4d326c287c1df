/*
 * Loads the data for the recommendation screen from CourseRepository into four lists exposed
 * through IRecommendPresenter, then tells the IRecommendView to redraw or close its indicators.
 * The banner, channel and series loaders each replace their list wholesale on success and show the
 * server message otherwise. loadNewestList pages through newest series 20 at a time, keeping the
 * next page number in cachePageNum. Every request is bound to the ON_DESTROY lifecycle event, and
 * the results arrive independently, so they may finish in any order.
 */
package com.dralevo.robot.ui.content.recommend

import android.arch.lifecycle.Lifecycle
import com.dralevo.robot.entity.BannerEntity
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.ChannelEntity
import com.dralevo.robot.entity.NewestSeriesBean
import com.dralevo.robot.entity.NewestSeriesEntity
import com.dralevo.robot.entity.ThemeAndSeriesEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.threadChange
import io.reactivex.functions.Consumer

class RecommendPresenter(private val mView: IRecommendView) : AbsPresenter(), IRecommendPresenter {

    override val bannerList: MutableList<BannerEntity.BannerBean> = mutableListOf()
    override val channelList: MutableList<ChannelEntity.ChannelBean> = mutableListOf()
    override val seriesList: MutableList<ThemeAndSeriesEntity.ThemeListBean> = mutableListOf()
    override val newestSeriesList: MutableList<NewestSeriesBean> = mutableListOf()
    /**
     * Next page to ask for on load more; only a successful response moves it, so a failed load
     * more requests the same page again.
     */
    private var cachePageNum = 1

    override fun loadBannerList() {
        // Success needs both the flag and a non-null res_data; a null banner_list still clears the
        // list and reports success, leaving it empty. Stream errors are only printed, so the view
        // gets no callback for them.
        CourseRepository.getInstance().getBanners("1").threadChange().bindToLifeEvent(Lifecycle.Event.ON_DESTROY).subscribe(Consumer { entity: BaseEntity<BannerEntity> ->
            if (entity.isSuccess && null != entity.res_data) {
                bannerList.clear()
                entity.res_data.banner_list?.let {
                    bannerList.addAll(it)
                }
                mView.headLoadSuccess()
            } else {
                mView.showToast(entity.msg)
            }
        }, Consumer { t: Throwable -> t.printStackTrace() })
    }

    override fun loadChannelList() {
        CourseRepository.getInstance().channelList.threadChange().bindToLifeEvent(Lifecycle.Event.ON_DESTROY).subscribe(Consumer { entity: BaseEntity<ChannelEntity> ->
            if (entity.isSuccess && null != entity.res_data) {
                channelList.clear()
                entity.res_data.channel_list?.let {
                    channelList.addAll(it)
                }
                mView.headLoadSuccess()
            } else {
                mView.showToast(entity.msg)
            }
        }, Consumer { t: Throwable -> t.printStackTrace() })
    }

    override fun loadSeriesList() {
        CourseRepository.getInstance().getThemeAndSeries(null, "1").threadChange().bindToLifeEvent(Lifecycle.Event.ON_DESTROY).subscribe(Consumer { entity: BaseEntity<ThemeAndSeriesEntity> ->
            if (entity.isSuccess && null != entity.res_data) {
                seriesList.clear()
                entity.res_data.theme_list?.let {
                    seriesList.addAll(it)
                }
                mView.headLoadSuccess()

            } else {
                mView.showToast(entity.msg)
            }
        }, Consumer { t: Throwable -> t.printStackTrace() })
    }

    override fun loadNewestList(refresh: Boolean) {
        // Example: a refresh asks for page 1 and sets cachePageNum to 2; the next two load-more
        // calls ask for pages 2 and 3, leaving it at 4.
        val page = if (refresh) {
            1
        } else {
            cachePageNum
        }
        CourseRepository.getInstance().requestNewestSeries(20, page).threadChange().bindToLifeEvent(Lifecycle.Event.ON_DESTROY).subscribe(Consumer { entity: BaseEntity<NewestSeriesEntity> ->
            if (entity.isSuccess && null != entity.res_data) {
                if (refresh) {
                    cachePageNum = 2
                    newestSeriesList.clear()
                } else {
                    cachePageNum += 1
                }
                val list = entity.res_data.series_list
                list?.apply {
                    newestSeriesList.addAll(this)
                }
                // A page shorter than the requested 20 is taken as the last one, so 13 items shows
                // the no-more footer; this is signalled before listLoadSuccess closes the
                // indicator.
                if (list == null || list.size < 20) {
                    mView.showNoMore()
                }
                mView.listLoadSuccess(refresh)
            } else {
                mView.listLoadFailed(entity.msg, refresh)
            }
        }, Consumer {
            mView.listLoadFailed(null, refresh)
        })
    }
}
