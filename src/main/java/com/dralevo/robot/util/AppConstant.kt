package com.dralevo.robot.util

import android.content.pm.PackageManager
import com.dralevo.robot.MyApplication

/**
 * Addresses and keys the app talks to. The addresses are settings: the application
 * meta-data robot.server_domain, robot.wechat_sns_domain, robot.airkiss_host and robot.airkiss_port in the manifest.
 */
object AppConstant {

    /**
     * Base address of the backend, ending in "/"; each service adds its own prefix.
     */
    @JvmStatic
    val domain: String by lazy { metaData("robot.server_domain") }

    /**
     * Base address of WeChat's sns API (oauth2/access_token, userinfo), ending in "/".
     */
    @JvmStatic
    val wechatSnsDomain: String by lazy { metaData("robot.wechat_sns_domain") }

    /**
     * Where AirKiss sends its packets: on a phone the LAN broadcast address 255.255.255.255, port 10000.
     */
    @JvmStatic
    val airKissHost: String by lazy { metaData("robot.airkiss_host") }

    @JvmStatic
    val airKissPort: Int by lazy { metaData("robot.airkiss_port").toInt() }

    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    const val WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET"

    private fun metaData(key: String): String {
        val app = MyApplication.instance
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString() ?: throw IllegalStateException("meta-data $key missing in the manifest")
    }
}
