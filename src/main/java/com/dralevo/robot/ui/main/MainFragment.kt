/*
 * Drives the app's home screen: a robot status header, a grid of robot functions, a theme list, a
 * banner carousel and a row of hot courses. onLoad asks MainPresenter for each part, and the
 * presenter answers through the matching show* callback. Each callback copies the presenter's data
 * into a list owned by this fragment, or redraws from the cached robot state in
 * SPEngine.robotInfo. EventBus events from other screens trigger partial refreshes through the
 * handler. addPresenter must run before initView, because initView reads presenter.themeList and
 * presenter is lateinit.
 */
package com.dralevo.robot.ui.main

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.BannerEntity
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.RobotFunctionEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotInfoActivity
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.ui.bindDevice.SelectNetActivity
import com.dralevo.robot.ui.content.albumList.AlbumListEntity
import com.dralevo.robot.ui.dance.DancePanelActivity
import com.dralevo.robot.ui.family.memberInfo.FamilyGroupInfoActivity
import com.dralevo.robot.ui.habits.HabitsListActivity
import com.dralevo.robot.ui.login.LoginActivity
import com.dralevo.robot.ui.main.adapter.FunctionAdapter
import com.dralevo.robot.ui.main.adapter.ThemeAdapter
import com.dralevo.robot.ui.main.adapter.ThemeItemAdapter
import com.dralevo.robot.ui.table.ScheduleActivity
import com.dralevo.robot.ui.vod.CollectionActivity
import com.dralevo.robot.ui.vod.MediaActivity
import com.dralevo.robot.util.BannerIntentUtil
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.util.UIUtil
import com.dralevo.robot.widget.RoundedImageView
import com.dralevo.robot.widget.refresh.SimpleRefreshView
import com.zh.adapterhelperlibrary.callback.OnItemClickListener
import com.zh.superbanneribrary.SuperHolder

import kotlinx.android.synthetic.main.fragment_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the presenter's AbsMainView and as one click listener shared by the header views and the
 * two "more" links, which onClick tells apart by view id.
 */
class MainFragment : BaseFragment(), AbsMainView, View.OnClickListener {

    /**
     * Assigned only in addPresenter; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: MainPresenter

    /**
     * Messages are codes, not data: 1 redraws only the online/login part of the header from cached
     * state, while 2 asks the presenter to fetch robot info and the function list again. Any other
     * code is ignored.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // msg!! throws if a null message is ever delivered.
            if (msg!!.what == 1) {
                L.d("Main", "handleMessage-" + msg.what)
                onLoadLineStatus()
            } else if (msg.what == 2) {
                L.d("Main", "handleMessage-" + msg.what)
                presenter.loadRobotInfo()
                presenter.loadRobotFunctionList()
            }
        }
    }
    /**
     * Keeps its own reference to the presenter as well as returning it, so the fragment can call
     * loaders and read the presenter's lists directly.
     */
    override fun addPresenter(): BasePresenter? {
        presenter = MainPresenter(this)
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_main
    }

    private lateinit var functionAdapter: FunctionAdapter
    private lateinit var themeAdapter: ThemeAdapter

    private lateinit var ivAvatar: RoundedImageView
    private lateinit var tvNick: TextView
    private lateinit var tvState: TextView
    private lateinit var imageEnergy: ImageView
    private lateinit var imageLink: TextView

    private lateinit var viewHot: ConstraintLayout
    private lateinit var hotRecyclerView: RecyclerView

    lateinit var bannerImage: RoundedImageView

    /**
     * Each of these three lists is handed to an adapter by reference and is only cleared and
     * refilled in place. Reassigning the var would leave the adapter drawing the old list.
     */
    private var functionList = arrayListOf<RobotFunctionEntity.FunctionEntity>()

    private var mBannerList = arrayListOf<BannerEntity.BannerBean>()

    private var mHotSeriesList = arrayListOf<AlbumListEntity.AlbumListBean>()

    override fun initView() {
        ivAvatar = layout_header.findViewById(R.id.iv_avatar)
        tvNick = layout_header.findViewById(R.id.tv_nick)
        tvState = layout_header.findViewById(R.id.tv_state)
        imageEnergy = layout_header.findViewById(R.id.image_energy)
        imageLink = layout_header.findViewById(R.id.image_link)


        // Function grid with four columns, so eight functions fill two rows.
        function_recyclerView.layoutManager = GridLayoutManager(context, 4)
        theme_recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        functionAdapter = FunctionAdapter(R.layout.item_function_grid, functionList, context)
        // The theme adapter shares the presenter's own list, so showMainPage only needs to notify
        // and never copies data.
        val themeList = presenter.themeList
        themeAdapter = ThemeAdapter(R.layout.item_theme_view, themeList, context)

        function_recyclerView.adapter = functionAdapter
        theme_recycler_view.adapter = themeAdapter

        // Turning off nested scrolling on both lists leaves scrolling to the enclosing layout
        // instead of each RecyclerView scrolling on its own.
        function_recyclerView.isNestedScrollingEnabled = false
        theme_recycler_view.isNestedScrollingEnabled = false

        // The hot-courses section reuses a generic list layout, so its title, "more" link and
        // horizontal list are looked up inside it. viewHot is later hidden when there are no
        // courses.
        viewHot = view_hot_list.findViewById(R.id.view_hot_list)
        viewHot.findViewById<TextView>(R.id.hotTitleTv).text = "热门课程"
        viewHot.findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        hotRecyclerView = viewHot.findViewById(R.id.recycler_view)
        hotRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        hotRecyclerView.adapter = ThemeItemAdapter(context, mHotSeriesList)

        // The floating play button starts a new MediaActivity after calling
        // ActivityTack.finishAllActivity with that class, sliding it in from the bottom.
        iv_click.setOnClickListener {
            ActivityTack.finishAllActivity(MediaActivity::class.java)
            startActivity(Intent(context, MediaActivity::class.java))
            activity.overridePendingTransition(R.anim.bottom_slide_in, 0)
        }
        mBannerViewPager.openSuperMode = true//打开超级模式
        mBannerViewPager.showIndicator(true)//显示底部指示器
        mBannerViewPager.setIndicatorInfo(10, 2, 2, 3)//设置底部指示器信息1:指示器宽度，2:指示器高度,3：指示点间距,4:下边距
        mBannerViewPager.setCircleIndicatorDrawable(R.drawable.circle_banner_normal, R.drawable.circle_banner_selector)//设置底部指示器正常状态和选中状态的drawable
        mBannerViewPager.setSuperModeMargin(12, 8, false)//1:左右间距,2:内部间距,3:是否显示底部指示器,默认true
        // Only pull-down is enabled, so the only gesture that refreshes is pulling down, which
        // calls onLoad.
        mSimpleRefreshLayout.isScrollEnable = true
        mSimpleRefreshLayout.isPullUpEnable = false
        mSimpleRefreshLayout.isPullDownEnable = true
        mSimpleRefreshLayout.setHeaderView(SimpleRefreshView(context))
        // Paired with the unregister in onDestroy. EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so views can be touched directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        L.d("正在首页做更新信息" + entity.key)
        // The battery level is read from SPEngine.robotInfo, not from the event, so the sender
        // must update the cached robot info before posting.
        if ("update_battery" == entity.key) {
            if (imageEnergy != null) {
                imageEnergy.setImageResource(UIUtil.getEnergyImage(SPEngine.robotInfo.currentBattery))
            }
        } else if ("update_line" == entity.key) {
            // A connection change only redraws the header (message 1). Robot list, name or binding
            // changes need fresh server data (message 2).
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler.obtainMessage(1)))
            }
        } else if ("update_robots" == entity.key || "update_name" == entity.key || "event_key_update_robot_bind" == entity.key) {
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler.obtainMessage(2)))
            }
        } else if ("update_light" == entity.key || "update_play_message" == entity.key
                || "update_child_Lock" == entity.key) {
            // Light, auto-play and child-lock changes only affect how the function grid is drawn,
            // so the grid is redrawn without a network call.
            functionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The first display does the same full load as a pull-down refresh.
     */
    override fun initData() {
        onLoad()
    }

    override fun bindEvent() {
        // The refresh spinner is stopped by onRefreshComplete in showMainPage, showRobotFunction
        // and onLoadRobotInfo, whichever callback arrives.
        mSimpleRefreshLayout.setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onRefresh() {
                onLoad()
            }

            override fun onLoadMore() {
                startActivity(Intent(context, MainActivity::class.java)
                        .putExtra("common_key", getString(R.string.main_tab_3)))
            }

        })
        ivAvatar.setOnClickListener(this)
        tvNick.setOnClickListener(this)
        imageLink.setOnClickListener(this)
        tv_load_text.setOnClickListener(this)
        functionAdapter.setOnItemClickListener (object : OnItemClickListener {
            override fun itemClick(v: View, position: Int) {
                // The position indexes functionList directly, which works because the adapter was
                // built on this same list.
                if (functionList.size > 0) {
                    // Keys are strings from the server's function list. A key that is not listed
                    // here, and LIST_BEHAVIOR_RECORD, does nothing on click.
                    when (functionList[position].function_key) {
                        "LIST_CLASS" -> { // 课程
                            TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctioncurriculum)
                            startActivity(Intent(context, ScheduleActivity::class.java))
                        }
                        "LIST_COLLECTION" -> { // 收藏
                            TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionCollection)
                            startActivity(Intent(context, CollectionActivity::class.java))
                        }
                        "LIST_HABIT", //习惯
                        "LIST_HABIT_MANY"-> { //习惯多个
                            TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionhabit)
                            // Both habit keys open the same screen; the key goes along as
                            // common_key so that screen can tell the single and multiple cases
                            // apart.
                            var intent = Intent(context, HabitsListActivity::class.java)
                            intent.putExtra("common_key", functionList[position].function_key)
                            startActivity(intent)
                        }
                        "ROBOT_CONTROL_CENTER" -> {
                            startActivity(Intent(context, DancePanelActivity::class.java))
                            TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctioncontrol)
                        }
                        "FAMILY_USERS" -> { // 家人
                            startActivity(Intent(context, FamilyGroupInfoActivity::class.java))
                        }
                        "LIST_BEHAVIOR_RECORD" -> {
                        }

                        "LAMPLIGHT_CONTROLLER" -> { // 灯光
                            // Each toggle sends the opposite of the cached state. For example,
                            // with lightStatus true the call is setLight(0), and with false it is
                            // setLight(1). The grid updates later through showLight. When the
                            // robot is offline, no request is sent and a toast is shown instead.
                            if (SPEngine.robotInfo.deviceOnline) {
                                TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionlight)
                                if (SPEngine.robotInfo.lightStatus) {//打开
                                    presenter.setLight(0)
                                } else {
                                    presenter.setLight(1)
                                }
                            } else {
                                ToastUtil.showToast(R.string.robots_offline)
                            }
                        }

                        "CHILD_LOCK_CONTROLLER" -> { // 童锁
                            // Same toggle pattern as the light: childLockStatus true sends
                            // setLockStatus(0), false sends 1. The result is redrawn through
                            // showLockStatus.
                            if (SPEngine.robotInfo.deviceOnline) {
                                if (SPEngine.robotInfo.childLockStatus) {// 打开
                                    presenter.setLockStatus(0)
                                } else {
                                    presenter.setLockStatus(1)
                                }
                            } else {
                                ToastUtil.showToast(R.string.robots_offline)
                            }
                        }

                        "AUTO_PLAY_MESSAGE_CONTROLLER" -> { // 自动播放未读
                            // playingStatus true sends setPlayIngNews(0), false sends 1, and the
                            // grid is redrawn through showPlayIngNews.
                            if (SPEngine.robotInfo.deviceOnline) {
                                TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionAutomatic)
                                if (SPEngine.robotInfo.playingStatus) {
                                    presenter.setPlayIngNews(0)
                                } else {
                                    presenter.setPlayIngNews(1)
                                }
                            } else {
                                ToastUtil.showToast(R.string.robots_offline)
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Coming back to the screen redraws the header from cached state without a network call.
     * Functions are fetched again only if the grid is still empty, for example after a failed
     * first load.
     */
    override fun onResume() {
        super.onResume()
        onLoadRobotInfo()
        if (functionList.isNullOrEmpty()) {
            presenter.loadRobotFunctionList()
        }
    }

    /**
     * Starts five separate requests; each result comes back through its own show* callback and
     * updates only its own section.
     */
    fun onLoad() {
        presenter.loadRobotInfo()
        presenter.loadMainPage()
        presenter.loadMainBanner()
        presenter.loadRobotFunctionList()
        presenter.loadHotSeriesList()
    }

    /**
     * Stops the refresh spinner, then fills the name, battery icon and connection state from
     * SPEngine.robotInfo, and redraws the grid, which depends on the same robot state.
     */
    private fun onLoadRobotInfo() {
        if (mSimpleRefreshLayout != null) {
            mSimpleRefreshLayout.onRefreshComplete()
        }
        tvNick.text = SPEngine.robotInfo.robotName
        imageEnergy.setImageResource(UIUtil.getEnergyImage(SPEngine.robotInfo.currentBattery))

        onLoadLineStatus()
        if (functionAdapter != null) {
            functionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Chooses one of four header states. Logged out shows a login prompt. Logged in with an empty
     * robotId shows a bind prompt. A bound robot that is online shows its avatar and battery. A
     * bound robot that is offline shows the default avatar and a connect prompt. onClick for
     * image_link branches on the same conditions.
     */
    private fun onLoadLineStatus() {
        if (SPEngine.loginState) {
            // The name is made visible first and hidden again only in the unbound case, so the
            // online and offline branches both keep it shown.
            tvNick.visibility = View.VISIBLE
            if (SPEngine.robotInfo.robotId.isEmpty()) {
                tvState.text = context.getText(R.string.no_bind_robot)
                tvNick.visibility = View.GONE
                ivAvatar.setImageResource(R.mipmap.image_default_avatar)
                imageEnergy.visibility = View.GONE
                imageLink.text = context.getText(R.string.onclick_bind)
                imageLink.visibility = View.VISIBLE
            } else {
                if (SPEngine.robotInfo.deviceOnline) {
                    tvState.text = context.getText(R.string.on_line)
                    var avatarUrl = SPEngine.robotInfo.avatarUrl
                    GlideUtil.loadRounded(context, avatarUrl, ivAvatar)
                    imageEnergy.visibility = View.VISIBLE
                    imageLink.visibility = View.GONE
                } else {
                    tvState.text = context.getText(R.string.off_line)
                    ivAvatar.setImageResource(R.mipmap.image_default_avatar)
                    imageEnergy.visibility = View.GONE
                    imageLink.text = context.getText(R.string.onclick_connect)
                    imageLink.visibility = View.VISIBLE
                }
            }
        } else {
            ivAvatar.setImageResource(R.mipmap.avatar_moren)
            tvNick.visibility = View.GONE
            tvState.text = context.getText(R.string.no_login)
            imageLink.text = context.getText(R.string.onclick_login)
            imageLink.visibility = View.VISIBLE
            imageEnergy.visibility = View.GONE
        }
    }

    override fun showMainPage() {
        mSimpleRefreshLayout.onRefreshComplete()
        themeAdapter.notifyDataSetChanged()
    }

    override fun showMainBanner() {
        // An empty banner result leaves the previous banners in place rather than clearing the
        // carousel.
        if (presenter.bannerList.size == 0) {
            return
        }
        if (mBannerList.size > 0) {
            mBannerList.clear()
        }
        mBannerList.addAll(presenter.bannerList)

        // The carousel gets a view factory plus a binder. Views come from layout_content_banner,
        // and bannerImage is the field the binder loads into.
        mBannerViewPager.setViewData(mBannerList, object : SuperHolder<BannerEntity.BannerBean> {
            override fun createView(parent: ViewGroup?): View {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_content_banner, null)
                bannerImage = view.findViewById(R.id.iv_banner_item)
                return view
            }

            override fun onBind(view: View?, position: Int, data: BannerEntity.BannerBean) {
                // data.img_url is loaded with default_image_banner as the placeholder, and a tap
                // passes the activity, 0 and the banner bean to BannerIntentUtil.
                GlideUtil.loadImage(context, data.img_url, bannerImage, R.mipmap.default_image_banner)
                bannerImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        BannerIntentUtil(activity, 0, data)
                    }
                })
            }
        })
        // Looping is turned off for a single banner so one page doesn't cycle onto itself. With
        // two or more banners, for example 3, looping is on.
        if (mBannerList.size == 1) {
            mBannerViewPager.openLoop(false) // 是否开启轮播
        } else {
            mBannerViewPager.openLoop(true) // 是否开启轮播
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_avatar -> {
                // Tapping the avatar opens network setup only when the robot is offline; when
                // online it does nothing.
                if (!SPEngine.robotInfo.deviceOnline) {
                    TencentStatisticsUtils.setStatisticsKey(context, TencentStatisticsUtils.clickiconnetworking)
                    startActivity(Intent(context, SelectNetActivity::class.java))
                }
            }
            // When online, the nickname opens that robot's details, keyed by robotId. When
            // offline, it opens the robot list.
            R.id.tv_nick -> {
                TencentStatisticsUtils.setStatisticsKey(context, TencentStatisticsUtils.clickbuttonnomerob)
                if (SPEngine.robotInfo.deviceOnline) {
                    val intent = Intent(context, RobotInfoActivity::class.java)
                    intent.putExtra("common_key", SPEngine.robotInfo.robotId)
                    startActivity(intent)
                } else {
                    startActivity(Intent(context, RobotListActivity::class.java))
                }
            }
            // The actions match the header prompt set in onLoadLineStatus. robotConnectNet records
            // which path was taken: false when picking a robot to bind, true when reconnecting a
            // bound robot. A bound robot that is online does nothing, since the link is hidden in
            // that state.
            R.id.image_link -> {
                if (SPEngine.loginState) {
                    TencentStatisticsUtils.setStatisticsKey(context, TencentStatisticsUtils.clickbuttonnetworking)
                    if (SPEngine.robotInfo.robotId.isEmpty()) {
                        SPEngine.robotInfo.robotConnectNet = false
                        startActivity(Intent(context, RobotListActivity::class.java))
                    } else {
                        if (!SPEngine.robotInfo.deviceOnline) {
                            SPEngine.robotInfo.robotConnectNet = true
                            startActivity(Intent(context, SelectNetActivity::class.java))
                        }
                    }
                } else {
                    TencentStatisticsUtils.setStatisticsKey(context, TencentStatisticsUtils.clickbuttonLanding)
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            }
            R.id.tv_more -> {//更多和热门课程
                startActivity(Intent(context, HotSeriesListActivity::class.java))
            }
            // Same destination as the pull-up handler: MainActivity with the main_tab_3 title as
            // common_key.
            R.id.tv_load_text -> {
                TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickbuttonmore)
                var intent = Intent(context, MainActivity::class.java)
                intent.putExtra("common_key", getString(R.string.main_tab_3))
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * The copy happens only when the presenter returned items, so a failed or empty reload keeps
     * the current grid instead of blanking it.
     */
    override fun showRobotFunction() {
        mSimpleRefreshLayout.onRefreshComplete()
        if (presenter.functionList.isNotEmpty()) {
            functionList.clear()
            functionList.addAll(presenter.functionList)
        }
        functionAdapter.notifyDataSetChanged()
    }

    /**
     * Refreshes the header from the robot info the presenter has just loaded.
     */
    override fun showRobotInfo() {
        onLoadRobotInfo()
        functionAdapter.notifyDataSetChanged()
    }

    override fun showLight() {
        functionAdapter.notifyDataSetChanged()
    }

    override fun showPlayIngNews() {
        functionAdapter.notifyDataSetChanged()
    }

    /**
     * Visibility follows isShowPlay and the icon follows playStatus, both from the cached robot
     * info. anim_playing must be an animation list, otherwise the cast to AnimationDrawable throws
     * ClassCastException.
     */
    override fun showPlayStatus(playing_status: Int) {
        if (SPEngine.robotInfo.isShowPlay) {
            iv_click.visibility = View.VISIBLE
            if (SPEngine.robotInfo.playStatus) {
                iv_click.setImageResource(R.drawable.anim_playing)
                var animationDrawable = iv_click.drawable as AnimationDrawable
                animationDrawable.start()


            } else {
                iv_click.setImageResource(R.mipmap.icon_play_main)
            }
        } else {
            iv_click.visibility = View.GONE
        }
    }

    override fun showLockStatus() {
        functionAdapter.notifyDataSetChanged()
    }

    /**
     * The old courses are always cleared first. An empty result hides the whole section, while a
     * non-empty one shows it and refills the shared list before notifying its adapter.
     */
    override fun showHotSeriesList() {
        if (mHotSeriesList.isNotEmpty()) {
            mHotSeriesList.clear()
        }
        if (presenter.hotSeriesList.isNotEmpty()) {
            viewHot.visibility = View.VISIBLE
            mHotSeriesList.addAll(presenter.hotSeriesList)
            hotRecyclerView.adapter.notifyDataSetChanged()
        } else {
            viewHot.visibility = View.GONE
        }
    }
}
