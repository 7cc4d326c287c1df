/*
 * Helpers used across the app: the connectivity and foreground checks read system services through
 * MyApplication.instance, and the size helpers read a context's display metrics. Each @JvmName
 * function forwards to the matching extension, so both forms give the same result.
 */
package com.dralevo.robot.util

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.app.Fragment

import com.dralevo.robot.MyApplication

import java.util.regex.Pattern

/**
 * Returns true only when there is an active network and it reports itself available; with no
 * active network it returns false.
 */
fun checkConnectivity(): Boolean {
  val cm = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  val info = cm.activeNetworkInfo
  return info != null && info.isAvailable
}


/**
 * Looks only at the most recent task. It returns true when that task's top activity belongs to
 * another package, and false when it belongs to this app or no task comes back.
 */
fun isBackground(): Boolean {
  val activityManager = MyApplication.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  val runningTaskInfos = activityManager.getRunningTasks(1)
  if (!runningTaskInfos.isEmpty()) {
    val topActivity = runningTaskInfos[0].topActivity
    if (topActivity.packageName != MyApplication.instance.packageName) {
      return true
    }
  }
  return false
}

/**
 * Returns 0 while the fragment has no context. Otherwise it multiplies by scaledDensity and adds
 * 0.5 before truncating, which rounds positive values to the nearest pixel: 5 at a density of 1.5
 * gives 7.5 + 0.5 = 8.
 */
fun Fragment.dp2px(spValue: Float): Int {
  if (this.context == null) return 0
  val scale = this.resources.displayMetrics.scaledDensity
  return (spValue * scale + 0.5f).toInt()
}

fun Context.dp2px(spValue: Float):Int{
  val scale = this.resources.displayMetrics.scaledDensity
  return (spValue * scale + 0.5f).toInt()
}

fun Context.getScreenWidth(): Int {
  return this.resources.displayMetrics.widthPixels
}

/**
 * Plain forms of the two extensions above, for calls that pass the context as an argument.
 */
@JvmName("dp2pxOf")
fun dp2px(context: Context, spValue: Float): Int = context.dp2px(spValue)

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context): Int = context.getScreenWidth()

fun Context.getScreenHeight(): Int {
  return this.resources.displayMetrics.heightPixels
}

fun String.replaceAll(regularExpression: String, replacement: String): String {
  val p = Pattern.compile(regularExpression)
  val m = p.matcher(this)
  return m.replaceAll(replacement)
}

/**
 * Returns false if either side is null, even when both are. Otherwise it compares sizes and then
 * uses containsAll, so order is ignored: [1, 2] and [2, 1] count as equal.
 */
infix fun <T> List<T>?.isEqualsContent(other: List<T>?): Boolean {
  if (this == null || other == null) {
    return false
  }
  if (this.isEmpty() && other.isEmpty()) {
    return true
  }
  if (this.size != other.size) {
    return false
  }
  return this.containsAll(other)

}

/**
 * Plain form of [isEqualsContent], for calls without a receiver.
 */
@JvmName("isEqualsContentOf")
fun <T> isEqualsContent(list: List<T>?, other: List<T>?): Boolean = list.isEqualsContent(other)
