/*
 * Declares Retrofit endpoints for a robot's alarm clocks: reading the alarm list and the currently
 * ringing alarms by robot_id, and posting string-map bodies to edit, switch or delete an alarm.
 * Each is answered as an Observable of BaseEntity.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ClockListEntity;
import com.dralevo.robot.entity.ClockRingListEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The switch state has its own endpoint beside settings. The paths list, switch and del match
 * paths in ClassService, so the base URL of the creating Retrofit instance decides which server
 * resource they reach.
 */
public interface RobotClockService {

    /**
     * 获取闹钟列表
     *
     * @param robotId
     * @return
     */
    @GET("list")
    Observable<BaseEntity<ClockListEntity>> requestClockList(@Query("robot_id") String robotId);

    /**
     * 设置robot闹钟
     *
     * @param params
     * @return
     */
    @POST("settings")
    Observable<BaseEntity> requestEditClock(@Body Map<String, String> params);


    /**
     * 闹钟列表（是否有闹钟正在响）
     *
     * @param robotId
     * @return
     */
    @GET("ringing")
    Observable<BaseEntity<ClockRingListEntity>> requestClockRingList(@Query("robot_id") String robotId);

    /**
     * 设置robot闹钟开关状态（单独把开关状态抽离了出来）
     *
     * @param params
     * @return
     */
    @POST("switch")
    Observable<BaseEntity> requestSwitchClock(@Body Map<String, String> params);

    /**
     * 删除闹钟
     *
     * @param params
     * @return
     */
    @POST("del")
    Observable<BaseEntity> deleteClock(@Body Map<String, String> params);

}
