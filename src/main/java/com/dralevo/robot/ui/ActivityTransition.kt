/*
 * Provides inline reified helpers that build an explicit Intent for activity T. The helpers work
 * from a Context, an Activity or a support Fragment, and can let a lambda configure the Intent
 * before it is started, with or without a request code. Two Intent extensions attach a File as
 * data, choosing between a content Uri with permission grants and a plain file Uri by API level.
 */
package com.dralevo.robot.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.Fragment
import com.dralevo.robot.util.getUriForFile
import java.io.File

inline fun <reified T : Activity> Context.goToActivity() {
    startActivity(Intent(this, T::class.java))
}

inline fun <reified T : Activity> Context.goToActivity(extra: Intent.() -> Unit) {
    val intent = Intent(this, T::class.java)
    // The lambda runs on the Intent before it is started, so extras and flags it sets are
    // delivered.
    intent.extra()
    startActivity(intent)
}

inline fun <reified T : Activity> Activity.goToActivityForResult(requestCode: Int) {
    startActivityForResult(Intent(this, T::class.java), requestCode)
}

inline fun <reified T : Activity> Activity.goToActivityForResult(requestCode: Int, extra: Intent.() -> Unit) {
    val intent = Intent(this, T::class.java)
    intent.extra()
    startActivityForResult(intent, requestCode)
}

inline fun <reified T : Activity> Fragment.goToActivity() {
    startActivity(Intent(context, T::class.java))
}

inline fun <reified T : Activity> Fragment.goToActivity(extra: Intent.() -> Unit) {
    val intent = Intent(context, T::class.java)
    intent.extra()
    startActivity(intent)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(requestCode: Int) {
    startActivityForResult(Intent(context, T::class.java), requestCode)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(requestCode: Int, extra: Intent.() -> Unit) {
    val intent = Intent(context, T::class.java)
    intent.extra()
    startActivityForResult(intent, requestCode)
}

fun Intent.setData(context: Context, file: File, writeAble: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setData(getUriForFile(context, file))
        // Read access is always granted to the receiver; write access is added only when writeAble
        // is true.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (writeAble) {
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    } else {
        // On API levels below N, the raw file Uri is used and no grant flags are added.
        setData(Uri.fromFile(file))
    }
}

fun Intent.setDataAndType(context: Context, file: File, type: String, writeAble: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // This applies the same rule as setData, but also sets the MIME type together with the
        // Uri.
        setDataAndType(getUriForFile(context, file), type)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (writeAble) {
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    } else {
        setDataAndType(Uri.fromFile(file), type)
    }
}
