/*
 * Its lifecycle drives the download: onStart registers the observer on the shared download manager
 * and starts info, and onStop clears the observer and cancels, so each showing starts again.
 * Progress and state arrive through the observer and land on the progress bar and the state line.
 * setCancelable is mirrored into closable, which decides whether install() also dismisses the
 * dialog.
 */
package com.dralevo.robot.manager

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dralevo.robot.net.download.DownLoadFactory
import com.dralevo.robot.net.download.DownLoadInfo
import com.dralevo.robot.net.download.DownLoadState
import com.dralevo.robot.net.download.NotifyObserver
import com.dralevo.robot.ui.setDataAndType
import com.dralevo.robot.util.getAppCacheDir
import com.talrera.common.utils.security.MD5
import java.io.File

/**
 * 下载新版本并安装
 *
 * Downloads the apk at url into the app cache (named after the url, so a finished file is reused)
 * and hands it to the package installer. A failed download is retried by tapping the state line;
 * closing the dialog cancels the download.
 */
internal class UpdateProgressDialog(context: Context, url: String) : Dialog(context) {

    private val downLoad = DownLoadFactory.getInstance()
    private val info: DownLoadInfo = DownLoadInfo.newBuilder(url)
            .savePath(File(getAppCacheDir(), MD5.getMD5(url)).absolutePath)
            .build()
    private lateinit var progressBar: ProgressBar
    private lateinit var tvState: TextView
    /**
     * True until setCancelable(false) is called; only install() reads it.
     */
    private var closable = true

    private val observer = NotifyObserver { changed ->
        if (changed != info) {
            return@NotifyObserver
        }
        when (changed.getCurState()) {
            DownLoadState.STATE_DOWNLOADING -> {
                progressBar.progress = changed.getProgress()
                tvState.text = "${changed.getProgress()}%"
            }
            DownLoadState.STATE_DOWNLOADED -> {
                progressBar.progress = 100
                tvState.text = "下载完成，点击安装"
                // Installs at once on completion; a later tap on the label reaches install() again
                // through the click listener's STATE_DOWNLOADED branch.
                install()
            }
            // The progress bar stays where the download stopped.
            DownLoadState.STATE_DOWNLOAD_FAILED -> tvState.text = "下载失败，点击重试"
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setPadding(padding, padding, padding, padding)
        val tvTitle = TextView(context)
        tvTitle.text = "正在下载新版本"
        tvTitle.setTextColor(Color.BLACK)
        tvTitle.textSize = 16f
        root.addView(tvTitle)
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        root.addView(progressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        tvState = TextView(context)
        tvState.gravity = Gravity.END
        tvState.setTextColor(Color.DKGRAY)
        tvState.text = "0%"
        root.addView(tvState, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        setContentView(root)
        // A tap outside does not close it, but the back key still cancels unless
        // setCancelable(false) was called.
        setCanceledOnTouchOutside(false)

        tvState.setOnClickListener {
            // The state is asked from the manager, not taken from the last observer update.
            when (downLoad.getDownLoadState(info)) {
                DownLoadState.STATE_DOWNLOADED -> install()
                // Already running or queued: the tap is ignored, so no second start is issued.
                DownLoadState.STATE_DOWNLOADING, DownLoadState.STATE_WAITING_DOWNLOAD -> {
                }
                else -> downLoad.start(info)
            }
        }
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        closable = flag
    }

    override fun onStart() {
        super.onStart()
        downLoad.setNotifyObserver(observer)
        downLoad.start(info)
    }

    override fun onStop() {
        // Cleared before cancelling, so this observer no longer gets updates after the dialog
        // stops.
        downLoad.setNotifyObserver(null)
        downLoad.cancel(info)
        super.onStop()
    }

    private fun install() {
        val intent = Intent(Intent.ACTION_VIEW)
        // FLAG_ACTIVITY_NEW_TASK lets the installer start even when the dialog's context is not an
        // activity.
        intent.setDataAndType(context, File(info.getSavePath()), "application/vnd.android.package-archive", false)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        // A forced update keeps the dialog up, so the app stays blocked until installed. Posted,
        // since an apk found already downloaded is installed while the dialog is still showing up.
        if (closable) {
            tvState.post { dismiss() }
        }
    }
}
