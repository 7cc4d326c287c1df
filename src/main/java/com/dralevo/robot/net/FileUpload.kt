/*
 * Uploads image and audio files through the Qiniu SDK and reports progress and the final public
 * URL as an RxJava stream. The public `requestUploadImage` and `requestUploadAudio` first make
 * sure that media kind has a cached upload token and access prefix, fetching both from
 * `CommonRepository` when either is missing. They then hand off to `requestUploadFile`, which runs
 * one `put`. The four top-level token and prefix variables are shared state: any error in a chain
 * clears that kind's pair, so the next call fetches them again.
 */
package com.dralevo.robot.net

import android.content.pm.PackageManager
import com.talrera.common.utils.security.MD5
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.KeyGenerator
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.storage.persistent.FileRecorder
import com.dralevo.robot.MyApplication
import com.dralevo.robot.net.repository.CommonRepository
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.getDiskCacheDir
import io.reactivex.Observable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Built once, on first upload. `FileRecorder` keeps resumable-upload records in the disk cache.
 * Each record is named by the upload key plus "_._" plus the file's reversed absolute path, so
 * only the same key and file map to the same record.
 */
private val config: Configuration by lazy {
    val recorder = FileRecorder(MyApplication.instance.getDiskCacheDir())
    val key = KeyGenerator { key, file -> key + "_._" + StringBuffer(file.absolutePath).reverse() }
    val app = MyApplication.instance
    Configuration.Builder()
            // The upload host comes from the manifest setting robot.upload_host, over plain http.
            .zone(FixedZone(arrayOf(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("robot.upload_host"))))
            .useHttps(false)
            .connectTimeout(30)           // 链接超时
            .responseTimeout(300)          // 服务器响应超时
            .recorder(recorder, key)
            .build()
}

/**
 * Null or empty means the token must be fetched before uploading; `requestUploadImage` resets both
 * to null on any error.
 */
private var imageUploadToken: String? = null
private var imageAccessPrefixUrl: String? = null

private var audioUploadToken: String? = null
private var audioAccessPrefixUrl: String? = null

/**
 * Emits true at once when both values are cached. Otherwise it fetches them, stores both fields,
 * and emits whether both are now non-empty.
 */
private fun getUploadImagesToken(): Observable<Boolean> {
    return if (imageUploadToken.isNullOrEmpty() || imageAccessPrefixUrl.isNullOrEmpty()) {
        CommonRepository.getUploadToken("0")
                .observeOnUI()
                .map {
                    // Throwing here turns a failed or empty reply into `onError`, which also makes
                    // the caller's `doOnError` clear the cache.
                    if (!it.isSuccess || it.res_data == null) {
                        throw NullPointerException("Get token failed")
                    }
                    imageUploadToken = it.res_data["upload_token"]
                    imageAccessPrefixUrl = it.res_data["access_prefix_url"]
                    !imageUploadToken.isNullOrEmpty() && !imageAccessPrefixUrl.isNullOrEmpty()
                }
    } else {
        Observable.just(true)
    }
}


/**
 * Same flow as the image token, but it fills and reads only the audio pair.
 */
private fun getUploadAudioToken(): Observable<Boolean> {
    return if (audioUploadToken.isNullOrEmpty() || audioAccessPrefixUrl.isNullOrEmpty()) {
        CommonRepository.getUploadToken("1")
                .observeOnUI()
                .map {
                    if (!it.isSuccess || it.res_data == null) {
                        throw NullPointerException("Get token failed")
                    }
                    audioUploadToken = it.res_data["upload_token"]
                    audioAccessPrefixUrl = it.res_data["access_prefix_url"]
                    !audioUploadToken.isNullOrEmpty() && !audioAccessPrefixUrl.isNullOrEmpty()
                }
    } else {
        Observable.just(true)
    }
}

/**
 * A new `UploadManager` is made on each subscription. While uploading it emits `STATE_PROGRESS`
 * items with a percent, then one `STATE_SUCCESS` item holding the URL, then completes. Any non-OK
 * result becomes an error instead.
 */
private fun requestUploadFile(file: File, token: String, host: String, postfix: String): Observable<UploadResponse> {
    return Observable
            .create { emitter ->
                val uploadManager = UploadManager(config)
                val sdFormat = SimpleDateFormat("yyyyMM", Locale.getDefault())
                val timeStr = sdFormat.format(Date(MyApplication.instance.serverTime))
                // The key is "images/", the `yyyyMM` month of the server time, "/A", the MD5 of
                // the IM user id joined with a random UUID, then the extension. For example, an
                // audio file gives "images/<yyyyMM>/A<md5>.mp3".
                val key = "images/$timeStr/A" + MD5.getMD5(SPEngine.getSPEngine().userInfo.imUserId + UUID.randomUUID()) + ".$postfix"
                uploadManager.put(file, key, token,
                        { resKey, info, response ->
                            L.d("FileUpload", "requestUpload: info = $info")
                            // Callbacks can arrive after the subscriber has disposed; this check
                            // keeps them from emitting into a disposed emitter.
                            if (!emitter.isDisposed) {
                                if (info.isOK) {
                                    // The URL is the access prefix, a slash, then the key the
                                    // server returned, e.g. "<prefix>/images/<yyyyMM>/A<md5>.png".
                                    emitter.onNext(UploadResponse(UploadResponse.STATE_SUCCESS, "$host/$resKey"))
                                    emitter.onComplete()
                                } else {
                                    emitter.onError(IllegalStateException("Token deprecated"))
                                }
                            }
                        },
                        UploadOptions(null, null, false, { _, percent ->
                            if (!emitter.isDisposed) {
                                emitter.onNext(UploadResponse(UploadResponse.STATE_PROGRESS, "", percent))
                            }
                        }, null)
                )
            }
}

/**
 * Runs after the token step has stored both values. Errors from either the token fetch or the
 * upload clear the cached image pair, forcing a fresh token next time.
 */
fun requestUploadImage(file: File): Observable<UploadResponse> {
    return getUploadImagesToken()
            .flatMap {
                requestUploadFile(file, imageUploadToken!!, imageAccessPrefixUrl!!, "png")
            }
            .doOnError {
                imageUploadToken = null
                imageAccessPrefixUrl = null
            }
}

fun requestUploadAudio(file: File): Observable<UploadResponse> {
    return getUploadAudioToken()
            .flatMap {
                requestUploadFile(file, audioUploadToken!!, audioAccessPrefixUrl!!, "mp3")
            }
            .doOnError {
                audioUploadToken = null
                audioAccessPrefixUrl = null
            }
}
