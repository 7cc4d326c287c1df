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
            // version_no is compared as text with the running versionName.
            val hasNew = entity.isSuccess && info != null && !info.version_url.isNullOrEmpty()
                    && (info.version_no ?: "") > AppUtil.getVersion(activity)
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
}
