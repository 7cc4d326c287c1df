/*
 * Shows the presenter's channel list as one row holding a sideways two-row grid, and opens a
 * channel listing screen when a channel is tapped. The inner RecyclerView is set up only on the
 * first bind, with an adapter over the presenter's list at that moment. Later binds only tell that
 * adapter to refresh, so new data has to arrive in that same list object. Each tap records three
 * statistics values before starting the activity.
 */
package com.dralevo.robot.ui.content.recommend

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dralevo.robot.R
import com.dralevo.robot.multi_classify_adapter.MultiClassifyDelegate
import com.dralevo.robot.ui.content.main.ChannelListActivity
import com.dralevo.robot.ui.content.main.ChannelListAdapter
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.zh.adapterhelperlibrary.callback.OnItemClickListener
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChannelDelegate(private val recommendAdapter: RecommendAdapter) : MultiClassifyDelegate {
    /**
     * Owned by this delegate, so it outlives any single holder and is attached to the inner list
     * during setup.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_recommend_channel
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun needShow(): Boolean {
        return !recommendAdapter.presenter.channelList.isEmpty()
    }

    override fun convert(holder: ViewHolder, position: Int) {
        val mContext = recommendAdapter.context
        val rv_series_list = holder.getView<RecyclerView>(R.id.rv_series_list)
        // An existing adapter means this holder was already set up, so only a refresh is needed.
        if (rv_series_list.adapter != null) {
            rv_series_list.adapter.notifyDataSetChanged()
        } else {
            val list_channel = recommendAdapter.presenter.channelList
            // Two spans with HORIZONTAL orientation give two rows filled column by column,
            // scrolling sideways.
            rv_series_list.layoutManager = GridLayoutManager(mContext, 2, LinearLayoutManager.HORIZONTAL, false)
            // Keeps the inner list out of the outer list's nested scrolling.
            rv_series_list.isNestedScrollingEnabled = false
            // Keeps up to 10 spare views of type 0 in the shared pool.
            recycledViewPool.setMaxRecycledViews(0, 10)
            rv_series_list.recycledViewPool = recycledViewPool
            val channelListAdapter = ChannelListAdapter(mContext, list_channel)
            rv_series_list.adapter = channelListAdapter
            channelListAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun itemClick(view: View?, position: Int) {
                    // Looks up the tapped item in the list captured at setup, so the position must
                    // index that same list.
                    val bean = list_channel[position]
                    TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.clickChannel, TencentStatisticsUtils.channelName, bean.channel_name)
                    TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.clickChannel, TencentStatisticsUtils.channelID, bean.channel_id)
                    TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.clickChannel, TencentStatisticsUtils.userID, SPEngine.getSPEngine().userInfo.userId)

                    val context = recommendAdapter.context
                    val intent = Intent(context, ChannelListActivity::class.java)
                    // The channel id goes under channel_id and the channel name under common_key.
                    intent.putExtra("channel_id", bean.channel_id)
                    intent.putExtra("common_key", bean.channel_name)
                    context.startActivity(intent)
                }
            })
        }
    }

}
