/*
 * Keeps the robot's state in the private "RobotInfo" preferences file and mirrors each entry in an
 * in-memory property. Every property reads its key once, when the object is built. After that the
 * getter returns the cached field, and the setter updates the field and then writes the key
 * through one shared editor with apply, which persists in the background. clear() pushes the
 * getter defaults back through those setters. Nothing is reread later, so a second instance only
 * sees values stored before it was constructed.
 */
package com.dralevo.robot.util

import android.annotation.SuppressLint
import android.content.Context

import com.dralevo.robot.MyApplication

/**
 * The suppression covers the editor that is taken once at construction and reused by every setter,
 * rather than calling edit() for each write.
 */
@SuppressLint("CommitPrefEdits")
class RobotInfo{
    /**
     * Construction reaches the app context through MyApplication.instance, so an instance can only
     * be made once that is available. The file name and key strings must stay unchanged, or values
     * saved earlier are no longer found.
     */
    private val robotInfoSP = MyApplication.instance.applicationContext.getSharedPreferences(
        "RobotInfo",
        Context.MODE_PRIVATE
    )
    /**
     * One editor is shared by all setters, and each setter pairs its put with an immediate apply,
     * so no change waits on a later call.
     */
    private val robotInfoEditor = robotInfoSP.edit()
    /**
     * Each property follows this pattern: the initializer gives the stored value, or false, 0 or
     * an empty string when the key is absent, and clear() writes those same fallbacks back.
     */
    var hasBindDevice: Boolean = robotInfoSP.getBoolean("hasBindDevice", false)
        set(value) {
            // The field is set before the write, so a read straight after the assignment returns
            // the new value while apply is still persisting it.
            field = value
            robotInfoEditor.putBoolean("hasBindDevice", value).apply()
        }
    //设备是否在线
    var deviceOnline: Boolean = robotInfoSP.getBoolean("deviceOnline", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("deviceOnline", value).apply()
        }
    //设备名称
    var robotName: String= robotInfoSP.getString("robot_name", "")
        set(value) {
            field = value
            robotInfoEditor.putString("robot_name", value).apply()
        }
    //设备Id
    var robotId: String = robotInfoSP.getString("robot_id", "")
        set(value) {
            field = value
            robotInfoEditor.putString("robot_id", value).apply()
        }
    //设备在线状态
    var onlineStatus: Int = robotInfoSP.getInt("online_status", 0)
        set(value) {
            field = value
            robotInfoEditor.putInt("online_status", value).apply()
        }
    //设备电量
    var currentBattery: String = robotInfoSP.getString("current_battery", "")
        set(value) {
            field = value
            robotInfoEditor.putString("current_battery", value).apply()
        }
    //设备头像
    var photoUrl: String = robotInfoSP.getString("photo_url", "")
        set(value) {
            field = value
            robotInfoEditor.putString("photo_url", value).apply()
        }
    //设备播放模式
    var playMode: Int = robotInfoSP.getInt("play_mode", 0)
        set(value) {
            field = value
            robotInfoEditor.putInt("play_mode", value).apply()
        }
    //灯的开关状态
    var lightStatus: Boolean = robotInfoSP.getBoolean("lightStatus", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("lightStatus", value).apply()
        }
    //是否正在播放
    var playingStatus: Boolean = robotInfoSP.getBoolean("playingStatus", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("playingStatus", value).apply()
        }
    //是否是设备管理者
    var isManager: Boolean = robotInfoSP.getBoolean("isManager", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("isManager", value).apply()
        }
    //灯 默认按钮url
    var lightDefaultUrl: String = robotInfoSP.getString("lightDefaultUrl", "")
        set(value) {
            field = value
            robotInfoEditor.putString("lightDefaultUrl", value).apply()
        }
    //灯 点击按钮url
    var lightClickUrl: String = robotInfoSP.getString("lightClickUrl", "")
        set(value) {
            field = value
            robotInfoEditor.putString("lightClickUrl", value).apply()
        }
    //播放 默认按钮url
    var playingUrl: String = robotInfoSP.getString("playingUrl", "")
        set(value) {
            field = value
            robotInfoEditor.putString("playingUrl", value).apply()
        }
    //播放 点击按钮url
    var playingClickUrl: String = robotInfoSP.getString("playingClickUrl", "")
        set(value) {
            field = value
            robotInfoEditor.putString("playingClickUrl", value).apply()
        }
    //播放 按钮状态
    var playStatus: Boolean = robotInfoSP.getBoolean("playStatus", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("playStatus", value).apply()
        }
    //播放 音量大小
    var volumeSize: Int = robotInfoSP.getInt("volumeSize", 0)
        set(value) {
            field = value
            robotInfoEditor.putInt("volumeSize", value).apply()
        }
    //判断播放音量控件是否显示
    var isShowPlay: Boolean = robotInfoSP.getBoolean("isShowPlay", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("isShowPlay", value).apply()
        }
    // 头像地址
    var avatarUrl: String = robotInfoSP.getString("avatar_url", "")
        set(value) {
            field = value
            robotInfoEditor.putString("avatar_url", value).apply()
        }
    // 儿童锁
    var childLockStatus: Boolean = robotInfoSP.getBoolean("childLockStatus", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("childLockStatus", value).apply()
        }
    // 设备型号id
    var robotTypeId: String = robotInfoSP.getString("robotTypeId", "")
        set(value) {
            field = value
            robotInfoEditor.putString("robotTypeId", value).apply()
        }

    //设备是否连接外网
    var robotConnectNet: Boolean = robotInfoSP.getBoolean("robotConnectNet", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("robotConnectNet", value).apply()
        }

    //是否处加载设备
    var isOtherRobot: Boolean = robotInfoSP.getBoolean("isOtherRobot", false)
        set(value) {
            field = value
            robotInfoEditor.putBoolean("isOtherRobot", value).apply()
        }


    /**
     * Resets every field to the defaults their getters use for a missing key. Each
     * assignment goes through its setter, so the file is rewritten as well as the cached value.
     */
    fun clear() {
        // Each reset is its own put plus apply, so the values are persisted one at a time. A new
        // property needs a matching line here or it survives clear().
        hasBindDevice = false
        deviceOnline = false
        robotName = ""
        robotId = ""
        onlineStatus = 0
        currentBattery = ""
        playMode = 0
        lightStatus = false
        isManager = false
        lightDefaultUrl = ""
        lightClickUrl = ""
        playingUrl = ""
        playingClickUrl = ""
        playStatus = false
        volumeSize = 0
        isShowPlay = false
        avatarUrl = ""
        childLockStatus = false
        robotTypeId =""
        isOtherRobot = false
        photoUrl = ""
        playingStatus = false
        robotConnectNet = false
    }

}
