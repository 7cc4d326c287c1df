/*
 * Contract for the recommend screen's presenter: four load calls fetch banner, newest-series,
 * channel and series data, and the matching read-only lists hold the results that
 * RecommendAdapter's delegates read while binding.
 */
package com.dralevo.robot.ui.content.recommend

import com.dralevo.robot.entity.BannerEntity
import com.dralevo.robot.entity.ChannelEntity
import com.dralevo.robot.entity.NewestSeriesBean
import com.dralevo.robot.entity.ThemeAndSeriesEntity
import com.dralevo.robot.presenter.BasePresenter

interface IRecommendPresenter : BasePresenter {
    fun loadBannerList()
    fun loadNewestList(refresh: Boolean)
    fun loadChannelList()
    fun loadSeriesList()
    val bannerList: List<BannerEntity.BannerBean>
    val newestSeriesList: List<NewestSeriesBean>
    val channelList: List<ChannelEntity.ChannelBean>
    val seriesList: List<ThemeAndSeriesEntity.ThemeListBean>
}
