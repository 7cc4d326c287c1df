/*
 * Records custom analytics events through StatService. The public string fields are event keys and
 * property names that callers pass into the two static methods. One method sends a bare event, and
 * the other attaches a single property with its value. Each field's value equals its own name, and
 * only the value reaches the analytics service. So editing a value separates new records from data
 * already collected, while renaming a field changes nothing that is sent.
 */
package com.dralevo.robot.util;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class TencentStatisticsUtils {
    /**
     * These fields are static but not final, so an assignment anywhere in the app changes the
     * string that every later event sends.
     */
    public static String pageName = "pageName";
    public static String buttonName = "buttonName";
    public static String userID = "userID";
    public static String robotID = "robotID";
    public static String themeName = "themeName";
    public static String themelID = "themelID";
    public static String bannerID = "bannerID";
    public static String bannerName = "bannerName";
    public static String channelID = "channelID";
    public static String channelName = "channelName";
    public static String albumName = "albumName";
    public static String audioName = "audioName";
    public static String searchKeyword = "searchKeyword";
    public static String result = "result";

    public static String putInSchedule = "putInSchedule";
    public static String albumCollection = "albumCollection";
    public static String apponPlayAudio = "apponPlayAudio";

    public static String robotonPlayAudio = "robotonPlayAudio";
    public static String robotonPlayAlbum = "robotonPlayAlbum";
    public static String albumExposure = "albumExposure";
    public static String themeExposure = "themeExposure";
    public static String search = "search";
    public static String clickLists = "clickLists";
    public static String clickIntroduction = "clickIntroduction";
    public static String clickChannel = "clickChannel";
    public static String clickplayer = "clickplayer";
    public static String clickbuttonLanding = "clickbuttonLanding";

    //点击按钮
    public static String clickbannerdiscover = "clickbannerdiscover";//发现页banner
    public static String clickbuttondiscover = "clickbuttondiscover";//发现入口
    public static String clickbuttonhome = "clickbuttonhome";//首页
    public static String clickiconnetworking = "clickiconnetworking";//开始配网按钮
    public static String clickfunctionSetting = "clickfunctionSetting";//常用功能入口-设置
    public static String clickbuttonnetworking = "clickbuttonnetworking";//重新配网按钮
    public static String clickbuttonfamily = "clickbuttonfamily";//切换家庭
    public static String clickfunctionsetfamily = "clickfunctionsetfamily";//常用功能入口-设置家庭
    public static String clickfunctionlight = "clickfunctionlight";//常用功能-呼吸灯
    public static String clickfunctioncontrol = "clickfunctioncontrol";//常用功能-呼吸强度设置

    public static String clickbuttonmy = "clickbuttonmy";//常用功能-底部导航我的
    public static String clickbuttonnomerob = "clickbuttonnomerob";//常用功能-更换机器人
    public static String clickfunctionSwitchwifi = "clickfunctionSwitchwifi";//设置-wifi
    public static String clickfunctionSwitchdevice = "clickfunctionSwitchdevice";//设置-机器人
    public static String clickfunctionAutomatic = "clickfunctionAutomatic";//设置-自动
    public static String clickfunctionmanual = "clickfunctionmanual";//敲两下进入唤醒待机模式
    public static String clickfunctionversion = "clickfunctionversion";//版本
    public static String clickbuttonmore = "clickbuttonmore";//设置-网络要升级
    public static String clickfunctionsignup = "clickfunctionsignup";//更多-注销
    public static String clickfunctionhabit = "clickfunctionhabit";//常用功能-听歌潜习惯
    public static String clickfunctioncurriculum = "clickfunctioncurriculum";//常用功能-上课模式
    public static String clickfunctionFeedback = "clickfunctionFeedback";//更多-意见反馈
    public static String clickfunctionFeedbackHelp = "clickfunctionFeedbackHelp";//意见反馈页帮助中心
    public static String clickfunctionCollection = "clickfunctionCollection";//播放界面收藏

    /**
     * Passes null in place of a Properties object, so the event is recorded under key alone with
     * no key-value pairs attached.
     */
    public static void setStatisticsKey(Context context, String key) {
        StatService.trackCustomKVEvent(context, key, null);
    }

    /**
     * Builds a fresh Properties holding exactly one pair on each call. Properties is a Hashtable,
     * so a null pro or Value throws NullPointerException before anything is sent. Example:
     * setStatisticsKeyAndPro(ctx, search, searchKeyword, "piano") records the event "search" with
     * searchKeyword=piano.
     */
    public static void setStatisticsKeyAndPro(Context context, String key, String pro, String Value) {
        Properties properties = new Properties();
        properties.setProperty(pro, Value);
        StatService.trackCustomKVEvent(context, key, properties);
    }
}
