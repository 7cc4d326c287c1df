/*
 * Tracks live BaseActivity instances in creation order so callers can reach the newest one or
 * finish groups of them; BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
package com.dralevo.robot

import android.app.Activity

object ActivityTack {
    val activityList = ArrayList<BaseActivity>()

    fun addActivity(activity: BaseActivity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: BaseActivity) {
        activityList.remove(activity)
    }

    fun getLastActivity(): Activity {
        // Throws NoSuchElementException when no activity is registered.
        return activityList.last()
    }

    fun finishAll() {
        // Iterate over a copy, since finishing removes activities from the list
        val tempList = ArrayList<BaseActivity>(activityList)
        for (activity in tempList)
            activity.finish()
    }

    fun finishAllBut(activity: BaseActivity) {
        activityList.filter { it != activity }.forEach { it.finish() }
    }

    fun finishAllBut(activities: List<String>) {
        activityList.filter {
            // Matches fully qualified class names exactly, so subclasses are still finished.
            !activities.contains(it::class.java.name)
        }.forEach { it.finish() }
    }

    fun finishAllActivity(clazz: Class<*>) {
        activityList.filter { it::class.java == clazz }.forEach { it.finish() }

    }
}
