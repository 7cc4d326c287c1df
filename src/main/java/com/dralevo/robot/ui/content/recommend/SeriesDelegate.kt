/*
 * Binds the series section of the recommend list. Each row shows a theme name, a "more" link and a
 * nested RecyclerView of that theme's series. The row count, the visibility and every bound entry
 * are read from `recommendAdapter.presenter.seriesList` at call time, so rows always reflect the
 * presenter's current list. Tapping "more" opens `AlbumListActivity` with the theme id and name.
 * Tapping a nested item opens `AlbumDetailActivity` with that series id.
 */
package com.dralevo.robot.ui.content.recommend

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.multi_classify_adapter.MultiClassifyDelegate
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.ui.content.albumList.AlbumListActivity
import com.zhy.adapter.recyclerview.base.ViewHolder

class SeriesDelegate(private val recommendAdapter: RecommendAdapter) : MultiClassifyDelegate {

    /**
     * One pool shared by every nested RecyclerView this delegate binds, so item views can be
     * reused across rows instead of each row keeping its own cache.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getItemViewLayoutId() = R.layout.item_recommend_series

    override fun getItemSize() = recommendAdapter.presenter.seriesList.size

    override fun needShow() = recommendAdapter.presenter.seriesList.isNotEmpty()

    override fun convert(holder: ViewHolder, position: Int) {
        val seriesEntity = recommendAdapter.presenter.seriesList[position]

        // Only the first series row (position 0) shows the divider; all later rows hide it.
        holder.setVisible(R.id.v_divider, position == 0)

        val tvName = holder.getView<TextView>(R.id.tv_theme_name)
        tvName.text = seriesEntity.theme_name
        holder.setOnClickListener(R.id.tv_more) {
            //进入二级分类列表
            with(recommendAdapter.context) {
                startActivity(Intent(this, AlbumListActivity::class.java).apply {
                    putExtra("theme_id", seriesEntity.theme_id)
                    putExtra("common_key", seriesEntity.theme_name)
                })
            }

        }


        val recyclerView = holder.getView<RecyclerView>(R.id.itemRecyclerView)
        //避免错乱
        recycledViewPool.setMaxRecycledViews(0, 10)
        recyclerView.recycledViewPool = recycledViewPool
        // A fresh adapter is created on every bind around this row's `series_list`, so the click
        // index below points into the same list that is displayed.
        val itemAdapter = SeriesItemAdapter(recommendAdapter.context, seriesEntity.series_list)
        recyclerView.adapter = itemAdapter
        itemAdapter.setOnItemClickListener { _, i ->
            //进入专辑详情
            with(recommendAdapter.context) {
                startActivity(Intent(this, AlbumDetailActivity::class.java).apply {
                    // `i` is the position tapped inside the nested list, used directly as an index
                    // into this row's `series_list`.
                    putExtra("series_id", seriesEntity.series_list[i].series_id)
                })
            }
        }
    }
}
