/*
 * Binds one row per entry of the presenter's newest-series list, showing cover, titles, lesson
 * count and play count, and opens the album detail screen on tap. Both the row count and needShow
 * come from that list, so it yields rows only when the list is non-empty.
 */
package com.dralevo.robot.ui.content.recommend

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.multi_classify_adapter.MultiClassifyDelegate
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.util.GlideUtil
import com.zhy.adapter.recyclerview.base.ViewHolder

class NewestSeriesDelegate(private val recommendAdapter: RecommendAdapter) : MultiClassifyDelegate {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_recommend_newest
    }

    override fun getItemSize(): Int {
        return recommendAdapter.presenter.newestSeriesList.size
    }

    override fun needShow(): Boolean {
        return !recommendAdapter.presenter.newestSeriesList.isEmpty()
    }

    override fun convert(holder: ViewHolder, position: Int) {
        val lastList = recommendAdapter.presenter.newestSeriesList
        val item = lastList[position]
        holder.setVisible(R.id.view_divider, false)
        // The separator shows under every row but the last; with 3 items, positions 0 and 1 show
        // it and position 2 hides it.
        holder.setVisible(R.id.view_separate, position != lastList.lastIndex)

        // The group view is visible only on the first row.
        holder.setVisible(R.id.group, position == 0)
        val tv_main_title = holder.getView<TextView>(R.id.tv_main_title)
        val tv_second_title = holder.getView<TextView>(R.id.tv_second_title)
        val tv_play_counts = holder.getView<TextView>(R.id.tv_play_counts)
        val tv_count = holder.getView<TextView>(R.id.tv_count)

        GlideUtil.loadRounded(recommendAdapter.context, item.img_url, holder.getView<ImageView>(R.id.iv_theme_pic))
        tv_main_title?.text = item.series_title
        tv_second_title?.text = item.series_abstract
        // An empty or null course count shows as 共0节, and a count of 12 shows as 共12节.
        tv_play_counts?.text = java.lang.String.format("共%s节", if (TextUtils.isEmpty(item.course_count)) 0 else item.course_count)

        // An empty or null play count falls back to "0".
        tv_count.text = if (TextUtils.isEmpty(item.playing_count)) "0" else item.playing_count + ""

        holder.setOnClickListener(R.id.fl_content_container, View.OnClickListener {
            val intent = Intent(recommendAdapter.context, AlbumDetailActivity::class.java)
            // The series id is passed under series_id.
            intent.putExtra("series_id", item.series_id)
            recommendAdapter.context.startActivity(intent)
        })
    }
}
