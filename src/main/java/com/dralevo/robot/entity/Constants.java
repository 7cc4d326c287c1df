/*
 * Shared constant values: string keys, event names and code sets typed as strings or ints, grouped
 * by prefix. As interface fields they are implicitly public static final. Compile-time constants
 * of primitive or String type are inlined into the code that reads them, so a changed value takes
 * effect only after the dependent classes are recompiled. Some groups are strings that must be
 * compared with equals; others are ints that are compared with ==.
 */
package com.dralevo.robot.entity;


public interface Constants {
    String VOICE_CONNECT = "voice_connect";
    String AIR_KISS_CONNECT = "air_kiss_connect";
    String SCAN_BIND = "scan_bind";
    String OTHER_BIND = "other_bind";

    String INTENT_TYPE = "intent_type";
    String ROBOT_NAME = "robot_name";
    String PHONE_NUM = "phone_num";
    String BABY_NAME = "baby_name";
    String BABY_SHIP = "baby_ship";
    String WIFI_SSID = "wifi_ssid";
    String WIFI_PWD = "wifi_pwd";

    String DEVICE_KEY = "device_key";

    String MODULE_INDEX = "MODULE_INDEX";
    String MODULE_FIND = "MODULE_INDEX";
    String MODULE_CIRCLE = "MODULE_INDEX";
    String MODULE_MY = "MODULE_INDEX";

    String SERIES_ID = "series_id";
    String ALBUM_ID = "album_id";
    String THEME_ID = "theme_id";
    String CHANNEL_ID = "channel_id";
    String TOKEN = "token";

    String ADD_CLASS = "add_class";
    String COMMON_KEY = "common_key";
    String COMMON_LIST = "common_list";
    String COMMON_ID = "common_id";
    String REPEAT_VALUE = "repeat_value";
    String REMIND_CONTENT = "remind_content";
    String COMMON_BOOLEAN = "common_boolean";

    int DIRECT_IN = 1;
    int DIRECT_OUT = 0;

    int STATE_MSG_SUCCESS = 0;
    int STATE_MSG_PROGRESS = 1;
    int STATE_MSG_FAILED = 2;

    int MESSAGE_TYPE_AUDIO = 1;
    int MESSAGE_TYPE_TEXT = 2;
    int MESSAGE_TYPE_TIME = 19;
    int MESSAGE_TYPE_SYSTEM = 20;

    int SEND_TYPE_CHAT = 1;
    int SEND_TYPE_SYSTEM = 2;

    /**
     * 5 * 60 * 1000 is worked out in int arithmetic as 300000 and then widened to long; the
     * product fits in an int, so no overflow occurs.
     */
    long CHAT_TIME_INTERVAL = 5 * 60 * 1000;
    int COUNT_DOWN_TIME = 60;
    int PAGE_COUNT = 20;

    /**
     * Event keys are plain strings, so two events match only if their strings match exactly,
     * including letter case.
     */
    String EVENT_KEY_NETWORK_CHANGE = "network_change";
    String EVENT_KEY_NEW_MESSAGE = "new_message";
    String EVENT_KEY_UPDATE_PLAY_MESSAGE = "update_play_message";
    String EVENT_KEY_UPDATE_BATTERY = "update_battery";
    String EVENT_KEY_UPDATE_ROBOT_BIND = "event_key_update_robot_bind";
    String EVENT_KEY_UPDATE_LINE = "update_line";
    String EVENT_KEY_UPDATE_LIGHT = "update_light";
    String EVENT_KEY_UPDATE_PLAY = "update_play";
    String EVENT_KEY_UPDATE_VOLUME = "update_volume";
    String EVENT_KEY_UPDATE_AUDIO = "update_audio";
    String EVENT_KEY_SET_MAIN_PLAY = "set_main_play";
    String EVENT_KEY_UPDATE_NAME = "update_name";
    String EVENT_KEY_UPDATE_ALBUM = "update_album";
    String EVENT_KEY_UPDATE_ROBOTS = "update_robots";
    String EVENT_KEY_UPDATE_CHILD_LOCK = "update_child_Lock";
    String EVENT_KEY_WECHAT_LOGIN = "wechat_login";
    String EVENT_SHOW_FAMILY_TIP = "event_show_family_tip";
    String EVENT_SHOW_VERSION_TIP = "event_show_version_tip";



    /**
     * Result codes are kept as ints, and each constant's value is the number in its name.
     */
    int RESULT_CODE_10 = 10;
    int RESULT_CODE_20 = 20;
    int RESULT_CODE_21 = 21;

    /**
     * System message kinds are the strings "0" to "5", so compare them with equals, not ==,
     * against any value read elsewhere.
     */
    String SYSTEM_MSG_TYPE_ACTIVITY = "0";
    String SYSTEM_MSG_TYPE_JOIN_FAMILY = "1";
    String SYSTEM_MSG_TYPE_EXIT_FAMILY = "2";
    String SYSTEM_MSG_TYPE_REMOVE_FAMILY = "3";
    String SYSTEM_MSG_TYPE_MANAGE_REMOVE = "4";
    String SYSTEM_MSG_TYPE_MESSAGE_HINT = "5";

    /**
     * Unlike the string kinds above, these system message codes are ints from 1 to 13 and are
     * compared with ==.
     */
    int SYSTEM_MSG_ADD = 1;
    int SYSTEM_MSG_QUIT = 2;
    int SYSTEM_MSG_REMOVE = 3;
    int SYSTEM_MSG_PARSE = 4;
    int SYSTEM_MSG_ELECTRIC = 5;
    int SYSTEM_MSG_SOUND = 6;
    int SYSTEM_MSG_LINE = 7;
    int SYSTEM_MSG_LIGHT = 8;
    int SYSTEM_MSG_PLAY = 9;
    int SYSTEM_MSG_NAME = 10;
    int SYSTEM_MSG_PLAY_MESSAGE = 11;
    int SYSTEM_MSG_CHILD_LOCK = 12;
    int SYSTEM_MSG_ROBOT_BIND = 13;

    /**
     * Link types run from "0" to "3" as strings; the link_type fields in the banner, channel and
     * poster entities are strings too, so compare them with equals.
     */
    String SYSTEM_LINK_TYPE_THEME = "0";
    String SYSTEM_LINK_TYPE_URL = "1";
    String SYSTEM_LINK_TYPE_WEB = "2";
    String SYSTEM_LINK_TYPE_ALBUM = "3";

    /**
     * Player commands are the strings "0" to "3", not ints.
     */
    String PLAYER_STOP = "0";
    String PLAYER_START = "1";
    String PLAYER_PREVIOUS = "2";
    String PLAYER_NEXT = "3";

    String COLLECTION_ALBUM = "1";
    String COLLECTION_AUDIO = "2";

    String USER_AGREEMENT = "USER_AGREEMENT";
    String PRIVACY_STATEMENT = "PRIVACY_STATEMENT";
    /**
     * Playback modes are named by readable strings rather than numeric codes.
     */
    String LIST_MODE = "list_mode";
    String SINGLE_MODE = "single_mode";
    String RANDOM_MODE = "random_mode";
    String DOMAIN_NAME = "DOMAIN_NAME";

    String BABY_SCAN_CODE = "baby_scan_code";
    String BABY_RELATION = "baby_relation";
    String BABY_INFO = "baby_info";
}
