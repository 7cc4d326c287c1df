/*
 * Declares the Retrofit endpoints for managing and controlling a bound robot. They cover listing,
 * binding (directly or by invite code) and unbinding devices, and fetching device info, QR links
 * and invite codes. Player endpoints handle volume, play control, loop mode, the sleep timer,
 * history and the current item. Others drive lights, movement, dancing, locking, naming, family
 * relation, broadcast operations and Wi-Fi setup and status. Reads pass robot_id as a query or
 * path value, while changes send a string-map body, mostly with PUT. Responses are Observables of
 * BaseEntity, untyped where only success matters.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.CloseTimeEntity;
import com.dralevo.robot.entity.DeviceListEntity;
import com.dralevo.robot.entity.LockStatusEntity;
import com.dralevo.robot.entity.PlayEntity;
import com.dralevo.robot.entity.PlayHistoryListEntity;
import com.dralevo.robot.entity.PlayInfoEntity;
import com.dralevo.robot.entity.PlayLoopStatusEntity;
import com.dralevo.robot.entity.PlayStatusEntity;
import com.dralevo.robot.entity.PlayerInfoEntity;
import com.dralevo.robot.entity.PlayingListEntity;
import com.dralevo.robot.entity.PlayingNewStatusEntity;
import com.dralevo.robot.entity.RobotCodeInviteEntity;
import com.dralevo.robot.entity.RobotCodeUrlEntity;
import com.dralevo.robot.entity.RobotFunctionEntity;
import com.dralevo.robot.entity.RobotsInfoEntity;
import com.dralevo.robot.entity.WifiEntity;
import com.dralevo.robot.entity.WifiStatusEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Two paths serve both directions according to the HTTP method. GET user_robots lists devices,
 * while POST binds one. GET player/loop_status reads the loop mode and PUT writes it, and both
 * return PlayLoopStatusEntity. getVoiceUrl is the only method here whose response is parsed
 * straight into WifiEntity rather than a BaseEntity wrapper, so code that unwraps BaseEntity
 * cannot take its result. getRobotsInfo puts robot_id in the path, where a null id makes Retrofit
 * throw, unlike the query-based reads, which simply drop it.
 */
public interface DeviceService {

    /**
     * 获取用户设备列表
     *
     * @return
     */
    @GET("user_robots")
    Observable<BaseEntity<DeviceListEntity>> getUserDeviceList();

    /**
     * 绑定设备
     *
     * @param params
     * @return
     */
    @POST("user_robots")
    Observable<BaseEntity<RobotsInfoEntity>> bindDevice(@Body Map<String, String> params);

    /**
     * 邀请码绑定设备
     *
     * @param params
     * @return
     */
    @POST("bind/code_invite")
    Observable<BaseEntity<RobotsInfoEntity>> requestCodeInviteBindRobot(@Body Map<String, String> params);

    /**
     * 拉取设备信息
     *
     * @param robotId
     * @return
     */
    @GET("robots/{robot_id}")
    Observable<BaseEntity<RobotsInfoEntity>> getRobotsInfo(@Path("robot_id") String robotId);

    /**
     * 获取机器人二维码链接
     *
     * @param robotId
     * @return
     */
    @GET("robot/code_url")
    Observable<BaseEntity<RobotCodeUrlEntity>> requestRobotCodeUrl(@Query("robot_id") String robotId);

    /**
     * 获取playinfo信息
     */
    @GET("player/info")
    Observable<BaseEntity<PlayerInfoEntity>> getPlayStatusInfo(@Query("robot_id") String robotId);

    /**
     * 获取playing list 列表
     *
     * @param robotId
     * @return
     */
    @GET("player/playing_list")
    Observable<BaseEntity<PlayingListEntity>> getPlayList(@Query("robot_id") String robotId);


    /**
     * 音量调节
     *
     * @param params
     * @return
     */
    @PUT("player/volume")
    Observable<BaseEntity> setVolume(@Body Map<String, String> params);

    /**
     * 获取播放记录
     *
     * @param robotId
     * @return
     */
    @GET("player/history")
    Observable<BaseEntity<PlayHistoryListEntity>> getPlayHistoryList(@Query("robot_id") String robotId);

    /**
     * 播放控制
     *
     * @param params
     * @return
     */
    @PUT("player/control")
    Observable<BaseEntity<PlayEntity>> onPlayControl(@Body Map<String, String> params);

    /**
     * 查询机器人是否存在
     *
     * @param params
     * @return
     */
    @POST("robot_exist")
    Observable<BaseEntity> getRobotExist(@Body Map<String, String> params);

    /**
     * 获取机器人功能列表
     *
     * @param robotId
     * @return
     */
    @GET("robots_type_functions")
    Observable<BaseEntity<RobotFunctionEntity>> getRobotFunction(@Query("robot_id") String robotId);

    /**
     * 机器人语音播放
     *
     * @param params
     * @return
     */
    @POST("wifi/voice")
    Observable<WifiEntity> getVoiceUrl(@Body Map<String, String> params);

    /**
     * 睡眠定时/ 自动关机
     *
     * @param params
     * @return
     */
    @PUT("player/close")
    Observable<BaseEntity<CloseTimeEntity>> setCloseTime(@Body Map<String, String> params);

    /**
     * 设置播放状态
     *
     * @param params
     * @return
     */
    @PUT("robot/palying_news")
    Observable<BaseEntity<PlayingNewStatusEntity>> setPlayingStatus(@Body Map<String, String> params);

    /**
     * 设置机器人锁定状态
     *
     * @param params
     * @return
     */
    @PUT("robot/lock")
    Observable<BaseEntity<LockStatusEntity>> setLockStatus(@Body Map<String, String> params);

    /**
     * 获取播放器状态
     *
     * @param robotId
     * @return
     */
    @GET("player/status")
    Observable<BaseEntity<PlayStatusEntity>> getPlayStatus(@Query("robot_id") String robotId);

    /**
     * 设置循环模式
     *
     * @param params
     * @return
     */
    @PUT("player/loop_status")
    Observable<BaseEntity<PlayLoopStatusEntity>> setPlayLoopStatus(@Body Map<String, String> params);

    /**
     * 获取循环播放状态
     *
     * @param robotId
     * @return
     */
    @GET("player/loop_status")
    Observable<BaseEntity<PlayLoopStatusEntity>> getPlayLoopStatus(@Query("robot_id") String robotId);

    /**
     * 获取设备当前播放的内容
     *
     * @param robotId
     * @return
     */
    @GET("player/playing_info")
    Observable<BaseEntity<PlayInfoEntity>> getPlayInfo(@Query("robot_id") String robotId);

    /**
     * 解绑
     *
     * @param params
     * @return
     */
    @PUT("unbind")
    Observable<BaseEntity> unBindRobot(@Body Map<String, String> params);

    /**
     * 设置机器人名字
     *
     * @param params
     * @return
     */
    @PUT("user/set_name")
    Observable<BaseEntity> setRobotName(@Body Map<String, String> params);

    /**
     * 设置家人关系
     *
     * @param params
     * @return
     */
    @PUT("user/set_relation")
    Observable<BaseEntity> setRelation(@Body Map<String, String> params);

    /**
     * 设置机器人灯光
     *
     * @param params
     * @return
     */
    @PUT("robot/light")
    Observable<BaseEntity> setLight(@Body Map<String, String> params);

    /**
     * 机器人移动
     *
     * @param params
     * @return
     */
    @PUT("robot/move")
    Observable<BaseEntity> setRobotMove(@Body Map<String, String> params);

    /**
     * 机器人跳舞
     *
     * @param params
     * @return
     */
    @PUT("dance")
    Observable<BaseEntity> setDance(@Body Map<String, String> params);

    /**
     * 获取机器人邀请码
     *
     * @param robotId
     * @return
     */
    @GET("robot/code_invite")
    Observable<BaseEntity<RobotCodeInviteEntity>> requestRobotCodeInvite(@Query("robot_id") String robotId);

    /**
     * 发送二维码扫描到的wifi数据到服务端
     *
     * @param map
     * @return
     */
    @POST("send/wifi")
    Observable<BaseEntity> requestPostWifiMsg(@Body Map<String, String> map);

    /**
     * 操作
     *
     * @param params
     * @return
     */
    @PUT("broadcast")
    Observable<BaseEntity> operateRobot(@Body Map<String, String> params);

    /**
     * 获取设备wifi状态
     *
     * @param robotId
     * @return
     */
    @GET("wifi/status")
    Observable<BaseEntity<WifiStatusEntity>> requestWifiStatus(@Query("robot_id") String robotId);
}
