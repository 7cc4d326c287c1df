package com.dralevo.robot.util;

import android.content.Context;
import android.text.TextUtils;

import com.dralevo.robot.MyApplication;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Push registration through JPush. The alias is the logged-in user's id and the tag the current
 * robot's id, so the backend can push to a user or to every member of a robot's family.
 */
public class JPushUtils {

    /** Labels each tag or alias request. */
    private static int sSequence;

    private static Context context() {
        return MyApplication.getInstance();
    }

    public static void initJPush() {
        JPushInterface.init(context());
    }

    /**
     * Resumes push for a logged-in user, unless push is switched off in the stored config.
     */
    public static void start() {
        if (SPEngine.getSPEngine().getConfigInfo().isOpenPush()) {
            JPushInterface.resumePush(context());
        }
    }

    public static void stopPush() {
        JPushInterface.stopPush(context());
    }

    /**
     * After a robot is bound: alias = user id, tag = robot id.
     */
    public static void setTagAndAliasPush() {
        String userId = SPEngine.getSPEngine().getUserInfo().getUserId();
        String robotId = SPEngine.getSPEngine().getRobotInfo().getRobotId();
        if (!TextUtils.isEmpty(userId)) {
            JPushInterface.setAlias(context(), ++sSequence, userId);
        }
        if (!TextUtils.isEmpty(robotId)) {
            JPushInterface.setTags(context(), ++sSequence, Collections.singleton(robotId));
        }
    }

    /**
     * After unbinding: the robot's tag is dropped.
     */
    public static void stopTagPush() {
        JPushInterface.cleanTags(context(), ++sSequence);
    }
}
