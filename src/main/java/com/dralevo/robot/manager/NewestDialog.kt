/*
 * Tells the user the newest version is installed; touching outside does not close it, so it is
 * closed by its close button.
 */
package com.dralevo.robot.manager

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.dralevo.robot.R

/**
 * 版本检测结果
 */
internal class NewestDialog(context: Context) : Dialog(context, R.style.translucentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_version_newest)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
    }
}
