/*
 * List of robots, each with an id, name, avatar, online status and an isCurrentRobot flag.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class DeviceListEntity implements Serializable {

    public List<ListBean> robot_list;

    public static class ListBean implements Serializable {

        public boolean isCurrentRobot;
        public String robot_id;
        public String name;
        public String avatar_url;
        public String online_status;

        /**
         * Copies name, avatar and id from entity.robot_info, which must be non-null. online_status
         * and isCurrentRobot are not set here.
         */
        public ListBean(RobotsInfoEntity entity) {
            name = entity.robot_info.name;
            avatar_url = entity.robot_info.avatar_url;
            robot_id = entity.robot_info.robot_id;
        }
    }
}
