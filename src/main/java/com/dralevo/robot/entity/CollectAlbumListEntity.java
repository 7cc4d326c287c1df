/*
 * Page of collected items with total_size and last_load_time, where each item keeps duration as a
 * long. CoursesEntity.CoursesBean copies these items, mapping link_id to course_id and marking
 * them as collected.
 */
package com.dralevo.robot.entity;

import java.util.List;


public class CollectAlbumListEntity extends BaseEntity {


    public int total_size;
    public String last_load_time;
    public List<AlbumEntity> list;

    public static class AlbumEntity {
        public String title;
        public String link_id;
        public String course_url;
        public String img_url;
        public String collection_type;
        public String course_series_id;
        public long duration;
        public String course_count;
        public String playing_count;

        public int playing_status;
    }
}
