/*
 * Static wrappers for robot device requests under the robot-equipment/ path: binding and
 * unbinding, playback control and status, loop and shutdown timers, volume, light, movement,
 * dance, naming, lock state and network setup. Each method either packs its arguments into a map
 * with snake_case keys or passes an id straight through, then returns the service Observable
 * without subscribing. Some methods take the robot id from the caller and others read the robot
 * stored in SPEngine at call time, so a caller must pick the matching one. Only operateRobot sets
 * a scheduler.
 */
package com.dralevo.robot.net.repository;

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
import com.dralevo.robot.net.HttpManager;
import com.dralevo.robot.net.service.DeviceService;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class DeviceRepository {

    /**
     * Fetches the service from HttpManager on every call instead of keeping it in a field.
     */
    private static DeviceService getService() {
        return HttpManager.getService(DeviceService.class, "robot-equipment/");
    }


    /**
     * 绑定机器人设备
     */
    public static Observable<BaseEntity<RobotsInfoEntity>> bindDevice(String babyName, String code) {
        // babyName is sent under call_name, the same key that setRelation uses for its relation
        // argument.
        Map<String, String> map = new HashMap<>();
        map.put("call_name", babyName);
        map.put("code", code);
        return getService().bindDevice(map);
    }


    //---------------------------------------------------------

    /**
     * 操作播放列表
     *
     * @param courseUrl  课程 id
     * @param courseType 播放课程类型
     * @param robotId    机器人id
     * @return
     */
    public static Observable<BaseEntity> operateRobot(String courseUrl, String courseType
            , String robotId) {
        // courseType is sent under play_type and courseUrl under course_url, both unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("course_url", courseUrl);
        map.put("play_type", courseType);
        map.put("robot_id", robotId);

        // The only request in this class moved onto the io scheduler; every other one is left to
        // the caller's scheduling.
        return getService().operateRobot(map).subscribeOn(Schedulers.io());
    }


    /**
     * 获取配网 URL
     */
    public static Observable<WifiEntity> getVoiceUrl(boolean isEmptyRobotId, String password) {
        // robot_id, taken from SPEngine, is added only when isEmptyRobotId is true. For example,
        // (false, p) sends a map holding just ssid_password.
        Map<String, String> map = new HashMap<>();
        if (isEmptyRobotId) {
            map.put("robot_id", SPEngine.getSPEngine().getRobotInfo().getRobotId());
        }
        map.put("ssid_password", password);
        // Unlike the other requests here, the result is a bare WifiEntity rather than one wrapped
        // in BaseEntity.
        return getService().getVoiceUrl(map);
    }

    /**
     * 获取机器人功能信息
     *
     * @param robotId 机器人id
     * @return
     */
    public static Observable<BaseEntity<RobotFunctionEntity>> getFunctionEntity(String robotId) {
        return getService().getRobotFunction(robotId);
    }

    /**
     * 获取播放列表
     */
    public static Observable<BaseEntity<PlayingListEntity>> getPlayingList(String robotId) {
        return getService().getPlayList(robotId);
    }

    /**
     * 获取播放历史列表
     */
    public static Observable<BaseEntity<PlayHistoryListEntity>> getPlayHistoryList(String robotId) {
        return getService().getPlayHistoryList(robotId);
    }

    /**
     * 获取机器人信息
     */
    public static Observable<BaseEntity<RobotsInfoEntity>> getRobotsInfo(String robotId) {
        return getService().getRobotsInfo(robotId);
    }


    /**
     * 控制机器人播放/暂停
     */
    public static Observable<BaseEntity<PlayEntity>> onPlayControl(String robotId, String status) {
        // status is forwarded as player_status without being checked or interpreted here.
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        map.put("player_status", status);
        return getService().onPlayControl(map);
    }

    /**
     * 获取机器人播放曲目信息
     */
    public static Observable<BaseEntity<PlayInfoEntity>> getPlayInfo(String robotId) {
        return getService().getPlayInfo(robotId);
    }

    /**
     * 获取机器人循环播放开关状态信息
     */
    public static Observable<BaseEntity<PlayLoopStatusEntity>> getPlayLoopStatus(String robotId) {
        return getService().getPlayLoopStatus(robotId);
    }

    /**
     * 获取播放状态信息
     */
    public static Observable<BaseEntity<PlayStatusEntity>> getPlayStatus(String robotId) {
        return getService().getPlayStatus(robotId);
    }

    /**
     * 设置播放器循环播放 状态
     *
     * @param robotId
     * @param status
     * @return
     */
    public static Observable<BaseEntity<PlayLoopStatusEntity>> setPlayLoopStatus(String robotId, String status) {
        // Sends loop_status; the response has the same entity type that getPlayLoopStatus returns.
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        map.put("loop_status", status);
        return getService().setPlayLoopStatus(map);
    }

    /**
     * 设置定时关机
     *
     * @param robotId
     * @param code    -1:关闭定时器  0: 5min  1: 10min  2: 15min  3: 20min  4: 25min...
     * @return
     */
    public static Observable<BaseEntity<CloseTimeEntity>> setCloseTime(String robotId, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        map.put("close_status", code);
        return getService().setCloseTime(map);
    }

    /**
     * 获取用户机器人列表信息
     */
    public static Observable<BaseEntity<DeviceListEntity>> getUserDeviceList() {
        return getService().getUserDeviceList();
    }

    /**
     * 解绑机器人
     */
    public static Observable<BaseEntity> unBindRobot(String robotId) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        return getService().unBindRobot(map);
    }

    /**
     * 设置音量
     */
    public static Observable<BaseEntity> setVolume(String robotId, int volume) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        // The int volume is turned into text, so 35 becomes "35". No range check happens here.
        map.put("volume_size", String.valueOf(volume));
        return getService().setVolume(map);
    }

    /**
     * 设置夜灯
     */
    public static Observable<BaseEntity> setLight(String robotId, int status) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        // status is sent as text under light_status, so 1 becomes "1".
        map.put("light_status", String.valueOf(status));
        return getService().setLight(map);
    }

    /**
     * 获取播放状态
     *
     * @param robotId
     * @return
     */
    public static Observable<BaseEntity<PlayerInfoEntity>> getPlayStatusInfo(String robotId) {
        return getService().getPlayStatusInfo(robotId);
    }


    /**
     * 设置机器人移动
     *
     * @param robotId
     * @param move_type 0：停止，1：前，2：后
     * @return
     */
    public static Observable<BaseEntity> setRobotMove(String robotId, int move_type) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        // move_type 0, 1 or 2 becomes "0", "1" or "2". Other values are sent as well, because
        // nothing checks the range.
        map.put("move_type", String.valueOf(move_type));
        return getService().setRobotMove(map);
    }

    public static Observable<BaseEntity<PlayingNewStatusEntity>> setPlayingStatus(String robotId, int status) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        // status goes under the key news_status, not player_status.
        map.put("news_status", String.valueOf(status));
        return getService().setPlayingStatus(map);
    }

    /**
     * 控制机器人跳舞
     */

    public static Observable<BaseEntity> setDance(String robotId, String dance_id) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        // dance_id is already a String, so String.valueOf returns it unchanged, except that null
        // becomes the four-letter text "null".
        map.put("dance_key", String.valueOf(dance_id));
        return getService().setDance(map);
    }

    /**
     * 兼容旧版本设备绑定
     */
    public static Observable<BaseEntity> getRobotExist(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        return getService().getRobotExist(map);
    }

    /**
     * 更新名字
     *
     * @param babyName 名字
     * @return
     */
    public static Observable<BaseEntity> setRobotName(String babyName) {
        // Delegates to the two-argument overload, using the robot id stored in SPEngine.
        return setRobotName(SPEngine.getSPEngine().getRobotInfo().getRobotId(), babyName);
    }

    public static Observable<BaseEntity> setRobotName(String robotId, String babyName) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", robotId);
        // The name is sent under baby_name, whereas bindDevice sends its babyName argument under
        // call_name.
        map.put("baby_name", babyName);
        return getService().setRobotName(map);
    }

    public static Observable<BaseEntity<WifiStatusEntity>> requestWifiStatus() {
        // Queries by the stored robot id, so no parameter is taken.
        String robotId = SPEngine.getSPEngine().getRobotInfo().getRobotId();
        return getService().requestWifiStatus(robotId);
    }

    /**
     * 恢复禁用设备
     *
     * @return
     */
    public static Observable<BaseEntity<LockStatusEntity>> setLockStatus(String status) {
        Map<String, String> map = new HashMap<>();
        // lock_status is sent with the stored robot id; the caller chooses the status text.
        map.put("robot_id", SPEngine.getSPEngine().getRobotInfo().getRobotId());
        map.put("lock_status", status);
        return getService().setLockStatus(map);
    }

    public static Observable<BaseEntity> requestPostWifiMsg(String ssid, String wifiPassword) {
        // Carries only the Wi-Fi name and password with no robot id, unlike getVoiceUrl.
        Map<String, String> map = new HashMap<>();
        map.put("wifi_name", ssid);
        map.put("wifi_pass", wifiPassword);
        return getService().requestPostWifiMsg(map);
    }

    /**
     * 修改家庭成员关系
     *
     * @param relation
     * @return
     */
    public static Observable<BaseEntity> setRelation(String relation) {
        Map<String, String> map = new HashMap<>();
        map.put("robot_id", SPEngine.getSPEngine().getRobotInfo().getRobotId());
        // relation is sent under call_name together with the stored robot id.
        map.put("call_name", relation);
        return getService().setRelation(map);
    }

    public static Observable<BaseEntity<RobotsInfoEntity>> requestCodeInviteBindRobot(String codeInvite) {
        Map<String, String> map = new HashMap<>();
        // Binds through a single invite code, whereas bindDevice sends a code plus a name.
        map.put("code_invite", codeInvite);
        return getService().requestCodeInviteBindRobot(map);
    }

    public static Observable<BaseEntity<RobotCodeUrlEntity>> requestRobotCodeUrl() {
        // This method and requestRobotCodeInvite both send only the stored robot id; they differ
        // only in the service call and the result type.
        return getService().requestRobotCodeUrl(SPEngine.getSPEngine().getRobotInfo().getRobotId());
    }

    public static Observable<BaseEntity<RobotCodeInviteEntity>> requestRobotCodeInvite() {
        return getService().requestRobotCodeInvite(SPEngine.getSPEngine().getRobotInfo().getRobotId());
    }
}
