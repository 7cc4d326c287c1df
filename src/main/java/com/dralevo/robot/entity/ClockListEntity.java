/*
 * Response listing alarm clocks, each with ring, time and repeat fields kept as strings, plus an
 * on/off check derived from is_open.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class ClockListEntity implements Serializable {

    public List<ClockBean> clock_list;

    public static class ClockBean implements Serializable {
        public String ringing_title;
        public String file_url;
        public String ringing_id;
        public String user_clock_id;
        public String hour;
        public String is_open;
        public String loop_day;
        public String minute;
        public String is_default;

        /**
         * Only the exact string "1" counts as on; null or any other value reads as off.
         */
        public boolean isOpen() {
            return "1".equals(is_open);
        }
    }
}
