/*
 * List of ringtones, each with a title, id, file URL and default flag, plus an isShow flag that
 * starts out false.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;

public class ClockRingListEntity {


    public List<RingBean> ringing_list;

    public static class RingBean implements Serializable {
        public String ringing_title;
        public String ringing_id;
        public String file_url;
        public String is_default;
        public boolean isShow;
    }
}
