/*
 * Shows a new-version notice with the release remark. Confirming dismisses it and opens an
 * UpdateProgressDialog for version_url. When is_force is set, the cancel button and divider are
 * hidden and back cancel is disabled, and the progress dialog is also made non-cancelable, so the
 * user can only go on to the update.
 */
package com.dralevo.robot.manager

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.entity.VersionEntity

/**
 * 新版本提示
 */
internal class NewVersionDialog(context: Context, private val versionInfo: VersionEntity.VersionInfo) : Dialog(context, R.style.translucentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_version_new)
        setCanceledOnTouchOutside(false)

        if (versionInfo.is_force) {//强制更新
            setCancelable(false)
            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            findViewById<View>(R.id.divider).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_content).text = versionInfo.remark

        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            dismiss()
            val dialog = UpdateProgressDialog(context, versionInfo.version_url)
            // Follows is_force so a forced update cannot be backed out of during the download
            // either.
            dialog.setCancelable(!versionInfo.is_force)
            dialog.show()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

    }

}
