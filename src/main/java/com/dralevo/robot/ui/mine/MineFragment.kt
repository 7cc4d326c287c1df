/*
 * Shows the signed-in user's profile screen: avatar, nickname, version-tip badge, the current
 * robot Wi-Fi name, and a menu of rows. Each onResume rereads the stored user and robot info from
 * SPEngine and sends three independent requests. One sets the Wi-Fi label, one picks what the
 * feedback row opens, and one shows or hides the manual row. Row clicks depend on whether a robot
 * is bound; most rows send an unbound user to RobotListActivity. The fragment registers with
 * EventBus in initView and unregisters in onDestroy, and onEvent refreshes the version badge when
 * the matching event arrives.
 */
package com.dralevo.robot.ui.mine

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.ServiceInfoEntity
import com.dralevo.robot.net.repository.CommonRepository
import com.dralevo.robot.net.repository.DeviceRepository
import com.dralevo.robot.net.repository.UserRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.ui.bindDevice.SelectNetActivity
import com.dralevo.robot.ui.mine.feedback.FeedBackActivity
import com.dralevo.robot.ui.mine.feedback.UserHelpActivity
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class MineFragment : BaseFragment(), View.OnClickListener {

    override fun initView() {
        // Paired with the unregister in onDestroy; EventBus requires this class to keep at least
        // one @Subscribe method, here onEvent.
        EventBus.getDefault().register(this)
    }

    override fun bindEvent() {
        // cl_feedback is deliberately absent here; its listener is set later by showFeedBack or
        // showHelp once getServiceInfo decides.
        cl_device.setOnClickListener(this)
        cl_note.setOnClickListener(this)
        cl_setting.setOnClickListener(this)
        cl_wifi.setOnClickListener(this)
        iv_avatar.setOnClickListener(this)
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_mine
    }

    override fun onResume() {
        super.onResume()
        // Reading SPEngine on every resume picks up values changed while other screens were on
        // top.
        GlideUtil.loadWithoutAnimator(this, SPEngine.userInfo.avatarAddress, iv_avatar)
        tv_nick.text = SPEngine.userInfo.nickName
        // Same badge rule as onEvent; keep both in step when changing it.
        if (SPEngine.userInfo.showVersionTip) {
            iv_version_tip.visibility = View.VISIBLE
        } else {
            iv_version_tip.visibility = View.GONE
        }
        // The three requests run independently, so their responses may arrive in any order.
        getCurrentWifi()
        getServiceInfo()
        loadGuideList()
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_avatar//用户信息
            -> startActivity(Intent(context, PersonalInformationActivity::class.java))
            R.id.cl_device//机器人列表
            -> {
                // Both branches open RobotListActivity; the only difference is that the statistics
                // key is recorded when a device is bound.
                if (SPEngine.robotInfo.hasBindDevice) {//已绑定设备
                    TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionSwitchdevice)
                    startActivity(Intent(context, RobotListActivity::class.java))
                } else {//未绑定设备--跳到设备列表
                    startActivity(Intent(context, RobotListActivity::class.java))
                }
            }
            R.id.cl_wifi//设备Wi-Fi
            -> {
                if (SPEngine.robotInfo.hasBindDevice) {//已绑定设备--跳到选择网络界面
                    TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionSwitchwifi)
                    // Set only on the bound path, before SelectNetActivity starts; the unbound
                    // path leaves the flag unchanged.
                    SPEngine.robotInfo.robotConnectNet = true
                    startActivity(Intent(context, SelectNetActivity::class.java))
                } else {//未绑定设备--跳到设备列表
                    startActivity(Intent(context, RobotListActivity::class.java))
                }
            }
            R.id.cl_note//使用手册
            -> {
                if (SPEngine.robotInfo.hasBindDevice) {//已绑定设备--跳到使用手册
                    TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionmanual)
                    startActivity(Intent(context, UserGuideActivity::class.java))
                } else {//未绑定设备--跳到设备列表
                    startActivity(Intent(context, RobotListActivity::class.java))
                }
            }
            R.id.cl_setting//设置
            -> {
                TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionSetting)
                startActivity(Intent(context, SettingActivity::class.java))
            }
            else -> {
            }
        }
    }

    /**
     * 获取当前所连接的wifi名字
     */
    fun getCurrentWifi() {
        // With no stored robot id no request is made and tv_current_wifi keeps its previous text;
        // an empty wifi_name also leaves it unchanged, and request errors are swallowed by the
        // empty error consumer.
        if (!SPEngine.robotInfo.robotId.isEmpty()) {
            DeviceRepository.requestWifiStatus().subscribeOnIO().observeOnUI().subscribe(Consumer { entity ->
                if (entity.isSuccess) {
                    if (!TextUtils.isEmpty(entity.res_data.wifi_name)) {
                        tv_current_wifi.text = entity.res_data.wifi_name
                    }
                } else
                    showToast(entity.msg)
            }, Consumer {

            })
        }
    }

    /**
     * 获取是否有客服信息接口
     */
    private fun getServiceInfo() {
        // Every outcome except a successful reply with has_service true ends in showFeedBack, so
        // the feedback row gets a listener on each path once a reply or error arrives.
        if (!SPEngine.robotInfo.robotId.isEmpty()) {
            CommonRepository.requestServiceInfo().observeOnUI().subscribe(Consumer { entity ->
                if (entity.isSuccess) {
                    if (entity.res_data.has_service) {
                        // setOnClickListener replaces any earlier listener, so the most recent
                        // response decides what the row opens.
                        showHelp(entity.res_data.service_info)
                    } else {
                        showFeedBack()
                    }
                } else {
                    showFeedBack()
                }
            }, Consumer<Throwable> { e: Throwable ->
                showFeedBack()
                L.d("获取客服信息接口 == " + e.toString())
            })
        } else {
            showFeedBack()
        }
    }

    private fun showFeedBack() {
        cl_feedback.setOnClickListener {
            TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionFeedback)
            startActivity(Intent(context, FeedBackActivity::class.java))
        }
    }

    private fun showHelp(infoBean: ServiceInfoEntity.InfoBean) {
        cl_feedback.setOnClickListener {
            TencentStatisticsUtils.setStatisticsKey(activity, TencentStatisticsUtils.clickfunctionFeedbackHelp)
            val intent = Intent(context, UserHelpActivity::class.java)
            // The bean travels under the extra key common_key, which the receiving screen has to
            // read with the same key.
            intent.putExtra("common_key", infoBean as Serializable)
            startActivity(intent)
        }
    }

    /**
     * 加载引导列表
     */
    private fun loadGuideList() {
        // Unlike the other two requests, this one is sent even when robotId is empty;
        // bindToLifeEvent ends the subscription at ON_DESTROY.
        UserRepository.getInstance().requestGuideList(SPEngine.robotInfo.robotId).observeOnUI()
                .bindToLifeEvent(Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess) {
                        // The manual row shows only when res_data is non-null and guide_list has
                        // entries; a failed reply hides it, and a network error leaves it as it
                        // was.
                        if (entity.res_data != null && !entity.res_data.guide_list.isEmpty()) {
                            cl_note.visibility = View.VISIBLE
                        } else {
                            cl_note.visibility = View.GONE
                        }
                    } else {
                        cl_note.visibility = View.GONE
                    }

                }, Consumer {

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this call EventBus would keep a reference to the destroyed fragment and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN is required because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        // Events with any other key are ignored here.
        if ("event_show_version_tip" == entity.key) {
            if (SPEngine.userInfo.showVersionTip) {
                iv_version_tip.visibility = View.VISIBLE
            } else {
                iv_version_tip.visibility = View.GONE
            }
        }
    }
}
