/*
 * Hosts the app's four bottom tabs in a FragmentTabHost and routes clicks, new intents and
 * EventBus events to them. initView builds the tabs in display order MainFragment,
 * DiscoverFragment, FamilyFragment, MineFragment (indices 0 to 3). initData then registers for
 * events, asks MainPresenter for play status, replaces the tab click handling with login and
 * device checks, and requests storage permission before a version check. Play status replies come
 * back through showPlayStatus and set the play indicator from stored robot info, while the other
 * AbsMainView callbacks do nothing here. The back key needs a second press within two seconds to
 * exit.
 */
package com.dralevo.robot.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.support.v4.app.FragmentTabHost
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.VersionUtil
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.ui.content.main.DiscoverFragment
import com.dralevo.robot.ui.family.FamilyFragment
import com.dralevo.robot.ui.login.LoginActivity
import com.dralevo.robot.ui.mine.MineFragment
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.widget.TipImageView
import com.yanzhenjie.permission.AndPermission

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("InflateParams")
class MainActivity : BaseActivity(), AbsMainView {

    /**
     * Assigned in addPresenter, and initData and onResume use it, so addPresenter must run before
     * either of them.
     */
    lateinit var presenter: MainPresenter

    override fun addPresenter(): BasePresenter {
        presenter = MainPresenter(this)
        return presenter
    }

    /**
     * Each createTab call reassigns this, so after initView it points at the badge inside the last
     * tab built, the MineFragment tab.
     */
    lateinit var tv_version_tip: TextView//版本更新提示

    var firstTime: Long = 0//上次按返回键的时间

    override fun getLayoutResId(): Int = R.layout.activity_main

    /**
     * Only createTab writes this, so after initView it holds the main_tab_4 text, which onEvent
     * compares against.
     */
    var currentTab: String = ""

    override fun initView() {
        findViewById<FragmentTabHost>(android.R.id.tabhost).setup(this, supportFragmentManager, R.id.fl_fragment_container)
        findViewById<FragmentTabHost>(android.R.id.tabhost).tabWidget.dividerDrawable = null
        // The order of these calls fixes the tab indices that onNewIntent and setTabHostView rely
        // on: tab1 is 0, tab3 is 1, tab2 is 2, tab4 is 3.
        createTab(layoutInflater, MainFragment::class.java, R.drawable.selector_main_tab1, getString(R.string.main_tab_1))
        createTab(layoutInflater, DiscoverFragment::class.java, R.drawable.selector_main_tab3, getString(R.string.main_tab_3))
        createTab(layoutInflater, FamilyFragment::class.java, R.drawable.selector_main_tab2, getString(R.string.main_tab_2))
        createTab(layoutInflater, MineFragment::class.java, R.drawable.selector_main_tab4, getString(R.string.main_tab_4))
        //显示播放状态
        playImageView!!.visibility = View.VISIBLE
    }

    override fun bindEvent() {
    }

    override fun initData() {
        // Paired with the unregister in onDestroy so the bus drops this activity once it is gone.
        EventBus.getDefault().register(this)
        presenter.getPlayStatus()
        setTabHostView()
        //判断有版本更新，需要动态申请文件读写权限
        requestUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        MyApplication.instance.getUserInfo()
        presenter.getPlayStatus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        L.d("正在首页做更新信息" + entity.key)
        // Any of these four keys triggers a new status request, and the reply arrives later
        // through showPlayStatus.
        if ("update_play" == entity.key || "update_line" == entity.key || "update_robots" == entity.key || "update_name" == entity.key) {
            presenter.getPlayStatus()
        } else if ("set_main_play" == entity.key) {
            if (null != entity.value) {
                // The value is passed straight to setPlayImageView, the same call that onShowPlay
                // makes with View.VISIBLE or View.GONE.
                setPlayImageView(entity.value as Int)
            }
        } else if ("event_show_version_tip" == entity.key) {
            // The badge shows only when currentTab matches the "mine" tab text and the stored user
            // info asks for the tip; in every other case it is hidden.
            if (getString(R.string.main_tab_4) == currentTab && SPEngine.userInfo.showVersionTip) {//如果是我tab页面，就显示提示
                tv_version_tip.visibility = View.VISIBLE
            } else {
                tv_version_tip.visibility = View.GONE
            }
        }
    }

    private fun createTab(inflater: LayoutInflater, clazz: Class<*>, src: Int, tabText: String) {
        currentTab = tabText
        val view = inflater.inflate(R.layout.layout_main_tab_item, null)
        val iv_tab = view.findViewById<TipImageView>(R.id.iv_tab)
        val tv_tab = view.findViewById<TextView>(R.id.tv_tab)
        tv_version_tip = view.findViewById<TextView>(R.id.tv_version_tip)
        view.setBackgroundResource(R.color.white)
        iv_tab.setImageResource(src)
        tv_tab.text = tabText
        val tabSpec = findViewById<FragmentTabHost>(android.R.id.tabhost).newTabSpec(tabText).setIndicator(view)
        findViewById<FragmentTabHost>(android.R.id.tabhost).addTab(tabSpec, clazz, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val stringExtra = intent.getStringExtra("common_key")
        // Maps the tab name in the "common_key" extra to its index from initView, so main_tab_3
        // gives 1. A missing or unmatched extra leaves the index at 0 and selects the first tab.
        var index = 0
        if (stringExtra == getString(R.string.main_tab_2)) {
            index = 2
        } else if (stringExtra == getString(R.string.main_tab_3)) {
            index = 1
        } else if (stringExtra == getString(R.string.main_tab_4)) {
            index = 3
        }
        if (index >= 0) {
            findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = index
        }
    }

    override fun showPlayStatus(playing_status: Int) {
        // The status argument is not used; visibility comes only from
        // SPEngine.robotInfo.isShowPlay.
        onShowPlay()
    }

    private fun onShowPlay() {
        if (SPEngine.robotInfo.isShowPlay) {
            setPlayImageView(View.VISIBLE)
        } else {
            setPlayImageView(View.GONE)
        }
    }

    override fun showMainPage() {

    }

    override fun showMainBanner() {

    }

    override fun showPlayIngNews() {

    }

    override fun showRobotFunction() {

    }

    override fun showRobotInfo() {

    }

    override fun showHotSeriesList() {

    }

    override fun showLight() {
    }

    override fun showLockStatus() {

    }

    private fun setTabHostView() {
        val childCount = findViewById<FragmentTabHost>(android.R.id.tabhost).tabWidget.childCount

        for (i in 0 until childCount) {
            // Setting a click listener on each tab view replaces the host's own switching, so a
            // tab changes only where currentTab is set below.
            findViewById<FragmentTabHost>(android.R.id.tabhost).tabWidget.getChildAt(i).setOnClickListener {
                // When logged out, tabs 2 and 3 open LoginActivity instead of switching, while
                // tabs 0 and 1 switch as usual.
                if (!SPEngine.loginState) {//未登录时，部分tab需要先登录
                    when (i) {
                        2 -> {
                            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                        }
                        3 -> {
                            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                        }
                        1 -> {
                            findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = i
                        }
                        0 -> {
                            findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = i
                        }

                    }
                } else {
                    when (i) {
                        2 -> {
                            // When logged in, tab 2 opens only if a device is bound; otherwise the
                            // user is sent to RobotListActivity to bind one.
                            if (SPEngine.robotInfo.hasBindDevice) {
                                findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = i
                            } else {
                                startActivity(Intent(this@MainActivity, RobotListActivity::class.java))
                            }
                        }
                        0, 1, 3 -> {
                            findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = i
                        }


                    }
                }
            }
        }
    }

    /**
     * 请求更新
     */
    private fun requestUpdate() {
        // Both storage permissions must be granted before VersionUtil.checkNewVersion runs. If
        // they are denied, only a toast is shown and no check happens.
        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onDenied { _ ->
                    showToast("获取更新失败，请开启文件读写权限")
                }
                .onGranted { _ ->
                    VersionUtil.checkNewVersion(this, false)
                }
                .start()
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Two presses count as an exit only when they are at most 2000 ms apart. With a first
        // press at t, a press at t+1500 finishes the activity, while a press at t+2500 shows the
        // toast again and restarts the window from that press.
        if (currentTimeMillis - firstTime > 2000) {
            showToast("再按一次退出")
            firstTime = currentTimeMillis
        } else {
            finish()
        }
    }
}
