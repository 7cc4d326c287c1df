/*
 * Static wrappers for alarm-clock requests under the robot-clock/ path: delete a clock, switch it
 * on or off, list ringtones, list clocks, and create or edit a clock. Each method builds a map, or
 * passes the stored robot id, and returns the service Observable without setting a scheduler.
 */
package com.dralevo.robot.net.repository;

import android.text.TextUtils;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ClockListEntity;
import com.dralevo.robot.entity.ClockRingListEntity;
import com.dralevo.robot.net.HttpManager;
import com.dralevo.robot.net.service.RobotClockService;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class RobotClockRepository {

    private static RobotClockService getService() {
        return HttpManager.getService(RobotClockService.class, "robot-clock/");
    }

    /**
     * 删除闹钟
     *
     */
    public static Observable<BaseEntity> deleteClock(String userClockId) {
        // Deleting and switching identify the clock only by user_clock_id; no robot id is sent.
        Map<String, String> map = new HashMap<>();
        map.put("user_clock_id", userClockId);
        return getService().deleteClock(map);
    }

    /**
     * 开启或者关闭闹钟
     *
     */
    public static Observable<BaseEntity> requestSwitchClock(String type, String userClockId) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("user_clock_id", userClockId);
        return getService().requestSwitchClock(map);
    }

    /**
     * 获取闹钟铃声列表
     *
     */
    public static Observable<BaseEntity<ClockRingListEntity>> requestClockRingList() {
        return getService().requestClockRingList(SPEngine.getSPEngine().getRobotInfo().getRobotId());
    }

    /**
     * 获取闹钟列表
     *
     */
    public static Observable<BaseEntity<ClockListEntity>> requestClockList() {
        return getService().requestClockList(SPEngine.getSPEngine().getRobotInfo().getRobotId());
    }

    /**
     * 创建或修改闹钟
     *
     */
    public static Observable<BaseEntity> requestEditClock(String mHour, String mMinute, String weekRepeat, String ringingId, String clockId) {
        Map<String, String> data = new HashMap<>();
        // Reads the robot id through SPEngine.INSTANCE, whereas the other methods here call
        // SPEngine.getSPEngine().
        data.put("robot_id", SPEngine.INSTANCE.getRobotInfo().getRobotId());
        data.put("hour", mHour);
        data.put("loop_day", weekRepeat);
        data.put("minute", mMinute);
        data.put("ringing_id", ringingId);
        // TextUtils.isEmpty is true for both null and "". A missing clockId therefore leaves
        // user_clock_id out, while a non-empty id such as "12" is added. That key is the only
        // difference between the create and edit forms of this request.
        if (!TextUtils.isEmpty(clockId)) {
            data.put("user_clock_id", clockId);
        }
        return getService().requestEditClock(data);
    }
}
