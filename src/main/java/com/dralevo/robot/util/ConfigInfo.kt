/*
 * Keeps two settings in the private "UserInfo" SharedPreferences. Each is read once when a
 * ConfigInfo is built and written back with apply() whenever it is set.
 */
package com.dralevo.robot.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.dralevo.robot.MyApplication
import com.dralevo.robot.entity.ConfigEntity
import com.dralevo.robot.net.JsonParse

@SuppressLint("CommitPrefEdits")
class ConfigInfo {
    private val configInfoSp: SharedPreferences = MyApplication.instance.applicationContext
            .getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
    private val configInfoEditor: SharedPreferences.Editor = configInfoSp.edit()


    /**
     * An empty stored string gives null. Assigning null clears only the field and leaves the
     * stored JSON in place.
     */
    var systemConfig: ConfigEntity? = configInfoSp.getString("config_json", "").run { if (isEmpty()) null else JsonParse.getObject(this, ConfigEntity::class.java) }
        set(value) {
            field = value
            value?.run { configInfoEditor.putString("config_json", JsonParse.getJsonString(value)).apply() }
        }

    var isOpenPush = configInfoSp.getBoolean("isOpenPush", true)
        set(value) {
            field = value
            configInfoEditor.putBoolean("isOpenPush", value).apply()
        }


}
