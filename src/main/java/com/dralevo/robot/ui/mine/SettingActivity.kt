/*
 * Shows the settings screen: on start it sums the sizes of two cache directories and shows the
 * total and the app version, and taps on its rows open account safety or about screens, run a
 * version check, clear the cache or log out after a confirmation. The version-tip dot follows a
 * stored flag, read again on every resume and whenever a matching EventBus event arrives. That
 * event path depends on the subscriber being registered in initView and unregistered in onDestroy.
 */
package com.dralevo.robot.ui.mine

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.MyApplication
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.VersionUtil
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.AppUtil
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.dralevo.robot.util.deleteAppFile
import com.dralevo.robot.util.getAppCacheDir
import com.dralevo.robot.util.getFileSize
import com.dralevo.robot.util.showFileSizeMB
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Combined size in bytes of both cache directories, set in initView and reset to 0 after
     * clearing; it decides whether tapping the cache row asks for confirmation or just reports
     * success.
     */
    private var totalCache: Long = 0

    override fun initView() {
        EventBus.getDefault().register(this)
        val imageCacheSize = getFileSize(getAppCacheDir())
        val diskCacheSize = getFileSize(cacheDir)
        // For example, 3 MB in the app cache directory plus 2 MB in cacheDir gives 5 MB, which
        // showFileSizeMB formats for the label.
        totalCache = imageCacheSize + diskCacheSize
        val cacheSize = showFileSizeMB(totalCache)
        tv_file_size.text = cacheSize
        tv_version.text = AppUtil.getVersion(this)
    }

    override fun initData() {
    }

    override fun bindEvent() {
        cl_safety.setOnClickListener(this)
        cl_version.setOnClickListener(this)
        cl_cache.setOnClickListener(this)
        cl_about.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Reading the flag here, not only in initView, makes the dot reflect changes made while
        // another screen was in front.
        if (SPEngine.userInfo.showVersionTip) {
            iv_version_tip.visibility = View.VISIBLE
        } else {
            iv_version_tip.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cl_safety -> {
                startActivity(Intent(this, AccountsSafetyActivity::class.java))
            }
            R.id.cl_version -> {
                TencentStatisticsUtils.setStatisticsKey(this, TencentStatisticsUtils.clickfunctionversion)
                // The version check runs only if both storage permissions are granted; on denial
                // only a toast is shown and no check happens.
                AndPermission.with(this)
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                        .onDenied {
                            showToast("获取更新失败，请开启文件读写权限")
                        }
                        .onGranted {
                            VersionUtil.checkNewVersion(this, true)
                        }
                        .start()
            }
            R.id.cl_cache -> {
                // With nothing counted there is no dialog and no deletion, just the success toast.
                if (totalCache > 0) {
                    DialogFactory.showChooseDialog(this, null, getString(R.string.clear_confirm), "取消", "确定") { which ->
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showProgressDialog(getString(R.string.clearing))
                            // Delete the cache off the main thread, then refresh the size label on the main thread
                            Thread(Runnable {
                                deleteAppFile(getAppCacheDir())
                                deleteAppFile(cacheDir)
                                // Resetting to 0 sends a later tap on the cache row to the toast
                                // branch instead of asking again.
                                totalCache = 0
                                // View changes must run on the main thread, so they are posted to
                                // the main looper; the 1000 ms delay keeps the progress dialog up
                                // for a second after deletion finishes.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    dismissProgressDialog()
                                    tv_file_size.text = showFileSizeMB(0)
                                }, 1000)
                            }).start()
                        }
                    }
                } else {
                    showToast(getString(R.string.clear_cache_suc))
                }
            }
            R.id.cl_about -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            R.id.tv_logout -> {
                // Logout and its statistics key happen only when the positive button is chosen;
                // cancelling leaves the session as it is.
                DialogFactory.showChooseDialog(this, null, "确定退出登录？", "取消", "确定") { which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        TencentStatisticsUtils.setStatisticsKey(this, TencentStatisticsUtils.clickfunctionsignup)
                        MyApplication.instance.logout()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so events stop reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler changes view visibility; only the
     * version-tip key is acted on, and other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        when (entity.key) {
            "event_show_version_tip" -> {
                if (SPEngine.userInfo.showVersionTip) {
                    iv_version_tip.visibility = View.VISIBLE
                } else {
                    iv_version_tip.visibility = View.GONE
                }
            }
        }
    }

    /**
     * This screen uses no presenter.
     */
    override fun addPresenter(): BasePresenter? = null

}
