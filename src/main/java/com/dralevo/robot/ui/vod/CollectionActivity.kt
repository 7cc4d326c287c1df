/*
 * Shows the user's saved albums and audio items as two tabbed pages, each backed by a fragment. It
 * asks the presenter for both collections when it starts and builds the pager only once both lists
 * have arrived. It then keeps the tabs current through presenter callbacks and EventBus events.
 * Refresh and load-more results go to the matching fragment, and afterwards the tab titles are
 * rebuilt so their counts stay correct. The presenter is shared with both fragments.
 */
package com.dralevo.robot.ui.vod

import android.support.v4.app.Fragment
import android.view.View

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.adapter.CommonPagerAdapter
import com.dralevo.robot.entity.BannerEntity
import com.dralevo.robot.entity.ChannelEntity
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.content.main.ContentContract
import com.dralevo.robot.ui.content.main.ContentPresent
import com.dralevo.robot.ui.vod.fragment.AlbumFragment
import com.dralevo.robot.ui.vod.fragment.AudioFragment
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.widget.PagerSlidingCenterTabStrip
import com.dralevo.robot.widget.TitleBar

import kotlinx.android.synthetic.main.activity_collection.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CollectionActivity : BaseActivity(), ContentContract.View {

    /**
     * Set only in addPresenter, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ContentPresent

    private val albumFragment: AlbumFragment = AlbumFragment()

    private val audioFragment: AudioFragment = AudioFragment()

    /**
     * Pages and titles are kept in matching order: album first, then audio.
     */
    private val items: ArrayList<Fragment> = ArrayList()

    private val titleList: ArrayList<String> = ArrayList()

    override fun addPresenter(): BasePresenter {
        presenter = ContentPresent(this)
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_collection
    }

    override fun initView() {
        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels
        val tabStrip_view = findViewById<PagerSlidingCenterTabStrip>(R.id.tabStrip_view)
        // screenWidth * 2 / 2 is just the screen width, so 1080 pixels gives an offset of 1080.
        tabStrip_view.setScrollOffset(screenWidth * 2 / 2)

        // The play button shows or hides based on the stored robot info. Events can change this
        // later through onEvent.
        if (SPEngine.getSPEngine().robotInfo.isShowPlay) {
            setPlayImageView(View.VISIBLE)
        } else {
            setPlayImageView(View.GONE)
        }
    }

    override fun bindEvent() {
    }

    override fun initData() {
        val title_bar = findViewById<TitleBar>(R.id.title_bar)
        title_bar.setTitleText(getString(R.string.my_collection))

        // Type "1" is the album collection and "2" is the audio collection. Each result comes back
        // through showCollection.
        presenter.loadCollection("1", "")
        presenter.loadCollection("2", "")

        // Registered here and unregistered in onDestroy, so events are only received while the
        // activity is alive.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any key other than "update_album" refreshes the audio list (type "2").
     */
    private fun loadData(type: String) {
        if ("update_album" == type) {
            presenter.getRefreshData("1", "")
        } else {
            presenter.getRefreshData("2", "")
        }
    }

    //收到收藏更新或播放状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        if ("update_album" == entity.key) {
            L.d("Main", "更新了收藏的数据")
            loadData("update_album")
        } else if ("update_audio" == entity.key) {
            loadData("update_audio")
        } else if ("set_main_play" == entity.key) {
            //主页播放界面显示
            if (entity.value != null) {
                // The event value is used directly as a View visibility constant, such as
                // View.VISIBLE or View.GONE.
                val value = entity.value as Int
                setPlayImageView(value)
            }
        }
    }

    fun setAdapter() {
        // Does nothing until both collections are non-null. showCollection runs once per type, so
        // the pager is built on the call that finds both present.
        if (presenter.albumListEntity != null && presenter.audioListEntity != null) {
            albumFragment.setPresenter(presenter)
            audioFragment.setPresenter(presenter)
            items.add(albumFragment)
            items.add(audioFragment)
            setTitle()
            view_pager.adapter = CommonPagerAdapter(supportFragmentManager, items, titleList)
            tabStrip_view.setViewPager(view_pager)
            tabStrip_view.notifyDataSetChanged()
        }
    }

    fun setTitle() {
        if (titleList == null) return
        titleList.clear()
        // A positive count goes into the format string, so a total_size of 3 makes a title with 3
        // in it. Zero uses the title with no count.
        if (presenter.albumListEntity.total_size > 0) {
            titleList.add(String.format(getString(R.string.album), presenter.albumListEntity.total_size))
        } else {
            titleList.add(getString(R.string.albums))
        }

        if (presenter.audioListEntity.total_size > 0) {
            titleList.add(String.format(getString(R.string.audio), presenter.audioListEntity.total_size))
        } else {
            titleList.add(getString(R.string.audios))
        }
    }

    override fun showCollection(type: String) {
        // The type is not checked. setAdapter itself waits until both lists exist.
        setAdapter()
    }

    override fun showBannerLists(banner_list: List<BannerEntity.BannerBean>?) {
    }

    override fun showChannelLists(channel_list: List<ChannelEntity.ChannelBean>?) {
    }

    override fun showThemeAndSeriesList(mSelfThemeAndSeriesList: MutableList<SelfThemeAndSeriesEntity>?) {
    }

    override fun showLoadMore(type: String) {
        if ("1" == type) {
            albumFragment.showLoadMore()
        } else if ("2" == type) {
            audioFragment.showLoadMore()
        }
        // The new data may change the totals, so the titles are rebuilt and the strip is redrawn.
        setTitle()
        tabStrip_view.notifyDataSetChanged()
    }

    override fun showRefreshData(type: String) {
        L.d("刷新数据")
        if ("1" == type) {
            albumFragment.showRefreshData()
        } else if ("2" == type) {
            audioFragment.showRefreshData()
        }
        setTitle()
        tabStrip_view.notifyDataSetChanged()
    }

    override fun dividerInvisible() {
    }
}
