/*
 * Lists guide titles fetched for the current robot id and opens a web page for a tapped guide.
 * initData first looks up the domain in the stored config, then attaches the adapter and requests
 * the list, with the subscription bound to the activity's ON_DESTROY event. The page state moves
 * from LOADING to SUCCESS, EMPTY or ERROR depending on the response. The adapter reads the
 * activity's list and domain fields directly, so both must be filled before rows are shown or
 * tapped.
 */
package com.dralevo.robot.ui.mine

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.GuideListEntity
import com.dralevo.robot.net.repository.UserRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.SPEngine
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.layout_recyclerview.*

class UserGuideActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.layout_recyclerview
    }

    private lateinit var loadPageHolder: LoadPageHolder

    // Backing list shared with the adapter; it is filled only once, by a successful response.
    private val list = ArrayList<GuideListEntity.GuideBean>()

    // Stays empty if the config is missing or has no DOMAIN_NAME entry, and in that case tapping a
    // guide does nothing.
    private var domain = ""

    override fun initView() {
        title_bar.setTitleText("使用手册")
        loadPageHolder = LoadPageHolder(this, title_bar)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    override fun initData() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // The guide pages are served from the configured domain
        val systemConfig = SPEngine.configInfo.systemConfig
        systemConfig?.let { config ->
            config.config_list?.let { configList ->
                for (configBean in configList) {
                    // The first matching entry wins; any later duplicates are ignored.
                    if ("DOMAIN_NAME" == configBean.config_key) {
                        domain = configBean.config_value
                        break
                    }
                }
            }
        }

        mRecyclerView.adapter = GuideListAdapter()
        bindToLifeEvent(UserRepository.getInstance().requestGuideList(SPEngine.robotInfo.robotId).observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ entity ->
            if (entity.isSuccess && entity.res_data?.guide_list != null) {
                list.addAll(entity.res_data!!.guide_list)
                mRecyclerView.adapter.notifyDataSetChanged()
                // A successful but empty list shows the EMPTY state rather than SUCCESS.
                loadPageHolder.setLoadState(if (list.size > 0) LoadPageHolder.LoadState.SUCCESS else LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        }, { e ->
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        })
    }

    override fun bindEvent() {
    }

    override fun addPresenter(): BasePresenter? = null

    inner class GuideListAdapter : CommonAdapter<GuideListEntity.GuideBean>(this@UserGuideActivity, R.layout.item_guide_list, list) {
        override fun convert(holder: ViewHolder, t: GuideListEntity.GuideBean, position: Int) {
            holder.getView<TextView>(R.id.tv_title).text = t.title
            val view_line = holder.getView<View>(R.id.view_line)
            // datas is the same list, so the divider is hidden only under the last row.
            view_line.visibility = if (position == datas.size - 1) View.GONE else View.VISIBLE
            holder.getView<TextView>(R.id.tv_title).setOnClickListener {
                if (domain.isEmpty()) {
                    return@setOnClickListener
                }
                val intent = Intent(this@UserGuideActivity, WebActivity::class.java)
                intent.putExtra("common_list", t.title)
                // For example, domain D and guide_id 7 give the page address D?guide_id=7.
                intent.putExtra("common_key", "$domain?guide_id=${t.guide_id}")
                startActivity(intent)
            }
        }
    }

}
