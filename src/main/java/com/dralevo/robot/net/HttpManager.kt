/*
 * Builds and caches the app's Retrofit services. Every service shares one lazily built
 * OkHttpClient (30-second timeouts, a disk cache, cache-control and common-parameter interceptors)
 * and one lazily built Gson with lenient primitive adapters. getService prefixes
 * AppConstant.domain to the given path, while getCustomService uses the given string as the full
 * base URL. Both store the new service in serviceMap, keyed by the string passed in.
 */
package com.dralevo.robot.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dralevo.robot.MyApplication
import com.dralevo.robot.util.AppConstant
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 网络请求工具类
 */
class HttpManager {

    companion object {

        /**
         * Counted in seconds; the same value is used for the connect, write and read timeouts.
         */
        private const val DEFAULT_TIMEOUT = 30L
        /**
         * 定义一个Map，保存如果已经创建了的serviceApi
         */
        private val serviceMap: HashMap<String, Any> by lazy { HashMap<String, Any>() }

        /**
         * OkHttpClient全局引用
         */
        val okHttpClient: OkHttpClient by lazy {

            val httpClientBuilder = OkHttpClient.Builder()
            //设置HTTP最大连接超时时间
            httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            //设置HTTP最大写入超时时间
            httpClientBuilder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            //设置HTTP最大读取超时时间
            httpClientBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            //设置缓存路径
            val file = File(MyApplication.instance.cacheDir, "OkHttpCache")
            // 10 MiB: 1024 * 1024 * 10 = 10,485,760 bytes under cacheDir/OkHttpCache.
            val cache = Cache(file, 1024 * 1024 * 10)
            httpClientBuilder.cache(cache)
            //添加缓存控制拦截器
            httpClientBuilder.addInterceptor(CacheControlInterceptor())

            //添加公共请求参数拦截器
            httpClientBuilder.addInterceptor(CommonParamsInterceptor())

            httpClientBuilder.build()
        }

        /**
         * The adapters are registered for the Kotlin primitive types, so fields declared Int,
         * Double, Long, Boolean or Float go through them instead of Gson's default parsing.
         */
        val gson: Gson by lazy {
            GsonBuilder()
                    .registerTypeAdapter(Int::class.java, IntegerDefault0Adapter())
                    .registerTypeAdapter(Double::class.java, DoubleDefault0Adapter())
                    .registerTypeAdapter(Long::class.java, LongDefault0Adapter())
                    .registerTypeAdapter(Boolean::class.java, BooleanDefaultAdapter())
                    .registerTypeAdapter(Float::class.java, FloatDefault0Adapter())
                    .create()
        }

        /**
         * 根据传入的Class获取对应的Retrofit的service
         *
         * @param serviceClass 传入需要创建的serviceClass
         * @param <T>          限定的类型
         * @return 需要创建的具体Api
         */
        @JvmStatic
        fun <T : Any> getService(serviceClass: Class<T>, domain: String): T {
            // The map key is the domain string as passed, before AppConstant.domain is prefixed.
            if (serviceMap.containsKey(domain)) {
                return serviceMap.get(domain) as T
            } else {
                val service = createService(serviceClass, AppConstant.domain + domain)
                serviceMap.put(domain, service)
                return service
            }
        }

        @JvmStatic
        fun <T : Any> getCustomService(serviceClass: Class<T>, domain: String): T {
            // This shares serviceMap with getService and is keyed by the raw domain string.
            if (serviceMap.containsKey(domain)) {
                return serviceMap.get(domain) as T
            } else {
                val service = createService(serviceClass, domain)
                serviceMap.put(domain, service)
                return service
            }
        }

        /**
         * 每次调用都返回一个新的Retrofit的service
         *
         * @param serviceClass 传入需要创建的serviceClass
         * @param <T>          限定的类型
         * @return 需要创建的具体Api
         */
        private fun <T : Any> createService(serviceClass: Class<T>, domain: String): T {
            // Each call builds a new Retrofit instance on the shared client and Gson; only the
            // callers do any caching.
            return Retrofit.Builder()
                    .baseUrl(domain)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build().create(serviceClass)
        }
    }
}
