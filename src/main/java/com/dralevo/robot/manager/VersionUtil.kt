package com.dralevo.robot.manager

import android.app.Activity
import com.dralevo.robot.R
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.net.repository.CommonRepository
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.AppUtil
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil
import org.greenrobot.eventbus.EventBus

/**
 * 版本检测
 */
object VersionUtil {

    /**
     * Asks the backend for the latest version. A newer one sets the red-dot flag and shows
     * NewVersionDialog; otherwise the flag is cleared and, for a check the user asked for
     * ([showNewest]), NewestDialog or the error is shown.
     */
    fun checkNewVersion(activity: Activity, showNewest: Boolean) {
        CommonRepository.requestNewVersion().observeOnUI().subscribe({ entity ->
            val info = entity.res_data?.version_info
            // version_no is compared with the running versionName part by part as numbers (1.10 > 1.9).
            val hasNew = entity.isSuccess && info != null && !info.version_url.isNullOrEmpty()
                    && isNewer(info.version_no ?: "", AppUtil.getVersion(activity))
            SPEngine.userInfo.showVersionTip = hasNew
            EventBus.getDefault().post(EventEntity(Constants.EVENT_SHOW_VERSION_TIP, null))
            if (activity.isFinishing) {
                return@subscribe
            }
            if (hasNew) {
                NewVersionDialog(activity, info!!).show()
            } else if (showNewest) {
                if (entity.isSuccess) {
                    NewestDialog(activity).show()
                } else {
                    ToastUtil.showToast(entity.msg ?: activity.getString(R.string.network_error))
                }
            }
        }, {
            it.printStackTrace()
            if (showNewest) {
                ToastUtil.showToast(R.string.network_error)
            }
        })
    }

    private fun isNewer(version: String, current: String): Boolean {
        val a = version.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val b = current.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }
}
