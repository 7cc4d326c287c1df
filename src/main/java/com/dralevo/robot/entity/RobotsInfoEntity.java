/*
 * Robot info response whose RobotsInfo mixes int and string status fields; its boolean helpers
 * turn those fields into flags.
 */
package com.dralevo.robot.entity;


public class RobotsInfoEntity extends BaseEntity {

    public RobotsInfo robot_info;

    public static class RobotsInfo {

        public String current_battery;
        public String robot_id;
        public String avatar_url;
        public int online_status;
        public String name;
        public String is_manager;
        public String photo_url;
        public String robot_type_id;
        public String supplier_address;
        public String lock_status;
        public String supplier_email;
        public String supplier_name;
        public String supplier_phone;
        public int light_status;
        public int playing_status;

        /**
         * Both 1 and 2 count as online; 0 or any other value counts as offline.
         */
        public boolean isOnline() {
            return online_status == 1 || online_status == 2;
        }

        /**
         * equals is called on is_manager, so it must be non-null.
         */
        public boolean isManager() {
            return is_manager.equals("1");
        }

        public boolean isLightStatus() {
            return light_status == 1;
        }

        public boolean isPlayingStatus() {
            return playing_status == 1;
        }

        /**
         * True when the string ends in "1"; for example, "1" gives true and "0" gives false.
         * lock_status must be non-null.
         */
        public boolean isLock() {
            return lock_status.endsWith("1");
        }

    }
}
