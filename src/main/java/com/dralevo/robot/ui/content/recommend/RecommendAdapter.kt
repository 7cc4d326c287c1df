/*
 * Builds the recommend list adapter by registering banner, channel, series and newest-series
 * delegates in that order, each reading the presenter held here.
 */
package com.dralevo.robot.ui.content.recommend

import android.content.Context
import com.dralevo.robot.multi_classify_adapter.MultiClassifyItemAdapter

class RecommendAdapter(context: Context, val presenter: IRecommendPresenter) : MultiClassifyItemAdapter(context) {
    init {
        addItemViewDelegate(BannerDelegate(this))
        addItemViewDelegate(ChannelDelegate(this))
        addItemViewDelegate(SeriesDelegate(this))
        addItemViewDelegate(NewestSeriesDelegate(this))
    }
}
