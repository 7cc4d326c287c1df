package com.dralevo.robot.net

import com.dralevo.robot.MyApplication
import com.dralevo.robot.util.AppConstant
import com.dralevo.robot.util.AppUtil
import com.dralevo.robot.util.SPEngine
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the common headers to every request to the app's backend: the stored login token
 * ("token", left out while there is none), the platform and the app version. Requests to other
 * hosts, such as WeChat's, go out unchanged.
 */
class CommonParamsInterceptor : Interceptor {

    private val version: String by lazy { AppUtil.getVersion(MyApplication.instance) }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!request.url().toString().startsWith(AppConstant.domain)) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder()
                .header("platform", "android")
                .header("version", version)
        val token = SPEngine.userInfo.token
        if (token.isNotEmpty()) {
            builder.header("token", token)
        }
        return chain.proceed(builder.build())
    }
}
