/*
 * File and directory helpers built on the application instance. They pick cache and audio
 * directories, preferring mounted external storage with fallbacks, and create those directories
 * when missing. They also measure, format and delete file trees and build shareable Uris.
 * getAudioDir supplies the folder for ChatUtil's voice paths, and getFileSize with showFileSizeMB
 * turns a tree into a size label.
 */
package com.dralevo.robot.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.annotation.RequiresApi
import android.support.v4.content.FileProvider
import com.dralevo.robot.MyApplication
import java.io.File
import java.util.Locale

private const val KB = 1024.0
private const val MB = 1024.0 * 1024
private const val GB = 1024.0 * 1024 * 1024

/**
 * Tries the external cache dir first, then a path built by hand under external storage if that is
 * null, and uses the internal cache dir when storage is not mounted.
 */
fun getAppCacheDir(): File {
    val app = MyApplication.instance
    val externalCacheDir: File
    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
        // getExternalCacheDir 可能返回null
        val extCacheDir = app.externalCacheDir
        if (extCacheDir != null) {
            externalCacheDir = extCacheDir
        } else {
            // /Android/data/<包名>/cache
            externalCacheDir = File(Environment.getExternalStorageDirectory().path +
                    "/Android/data/" + app.packageName + "/cache")
        }
    } else { // 如果存储空间不可用
        externalCacheDir = app.cacheDir
    }
    if (!externalCacheDir.exists()) {
        externalCacheDir.mkdirs()
    }
    return externalCacheDir
}

/**
 * 获取某文件夹内所有文件大小
 * @param f 文件夹
 * @return 文件夹内部所有文件的大小
 */
fun getFileSize(f: File): Long {
    // Sums file lengths recursively through subdirectories; a path that does not exist counts as
    // 0.
    var size: Long = 0
    if (f.isDirectory) { // 目录先遍历所有文件(文件夹/文件)再统计文件大小
        val files = f.listFiles()
        for (file in files!!) {
            size += if (file.isDirectory) { // 目录
                getFileSize(file)
            } else { // 文件
                file.length()
            }
        }
    } else {
        if (f.exists()) {
            size = f.length()
        }
    }
    return size
}

/**
 * 把Byte转化成MB
 * @param size Byte大小
 * @return MB
 */
fun showFileSizeMB(size: Long): String {
    // Divides by MB, so 1572864 bytes prints as "1.5MB"; the decimal separator follows the default
    // locale.
    return String.format(Locale.getDefault(), "%.1f", size / MB) + "MB"
}

/** 删除文件夹  */
fun deleteAppFile(file: File) {
    // Deletes children first, because File.delete does not remove a directory that still has
    // entries.
    if (!file.exists()) { // 文件夹/文件不存在
        return
    }
    if (file.isDirectory) {
        val files = file.listFiles()
        for (f in files!!) {
            deleteAppFile(f)
        }
    }
    file.delete()
}

/** getExternalFilesDir 获取语音文件存储目录  */
fun getAudioDir(): File {
    // Uses the same fallback order as getAppCacheDir, but under an "audios" folder in files
    // storage, and the internal case is filesDir/audios.
    val app = MyApplication.instance // 获取应用程序级Context
    val externalFilesDir: File
    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
        // getExternalFilesDir有可能返回null
        val efd = app.getExternalFilesDir("audios")
        if (efd != null) {
            externalFilesDir = efd
        } else {
            // /Android/data/app包名/files/audios
            externalFilesDir = File(Environment.getExternalStorageDirectory().path +
                    "/Android/data/" + app.packageName + "/files/audios")
        }
    } else {
        externalFilesDir = File(app.filesDir, "audios") // 内部存储路径
    }
    if (!externalFilesDir.exists()) {
        externalFilesDir.mkdirs()
    }
    return externalFilesDir
}

// 获得缓存目录路径
fun getDiskCacheDir(context: Context): String {
    // Unlike getAppCacheDir, this also takes the external branch when storage is non-removable,
    // and it does not create the directory.
    val cachePath: String
    // 判断外部存储设备(如SD卡)是否可用，或者该外部存储设备是否是内置的
    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment
                    .isExternalStorageRemovable()) {
        // 通过getExternalCacheDir方法获取 SD 卡中的缓存目录：
        // /Android/data/<application package>/cache
        cachePath = context.externalCacheDir!!.path
    } else {
        // 通过getCacheDir方法获取应用的内部缓存目录：
        // /data/data/<application package>/cache
        cachePath = context.cacheDir.path
    }
    return cachePath
}

/**
 * Extension form of getDiskCacheDir(context).
 */
@JvmName("diskCacheDirOf")
fun Context.getDiskCacheDir(): String = getDiskCacheDir(this)

/**
 * API 24 及以上通过 FileProvider 生成 Uri
 */
fun getUriForFile(context: Context, file: File): Uri {
    // From API 24 the Uri comes from FileProvider with the authority packageName plus
    // ".fileprovider", which must match a provider declared by the app; older versions use a plain
    // file Uri.
    return if (Build.VERSION.SDK_INT >= 24) {
        getUriForFile24(context, file)
    } else {
        Uri.fromFile(file)
    }
}

@RequiresApi(api = Build.VERSION_CODES.N)
private fun getUriForFile24(context: Context, file: File): Uri {
    return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
