/*
 * Play history split into before_list and today_list, both holding PlayHistoryEntity.
 * CoursesEntity.CoursesBean copies these entries and turns the long duration into a string.
 */
package com.dralevo.robot.entity;

import java.util.List;

public class PlayHistoryListEntity extends BaseEntity {

    public List<PlayHistoryEntity> before_list;
    public List<PlayHistoryEntity> today_list;

    public static class PlayHistoryEntity {
        public String course_id;
        public String course_title;
        public long duration;
        public String course_url;
        public String series_id;
        public String is_collect;
        public boolean isPlaying;
        public int playing_status;
    }
}
