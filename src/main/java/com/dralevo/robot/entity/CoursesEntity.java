/*
 * Course list response whose CoursesBean is a shared course model. Three constructors turn a
 * search result, a collected item or a play history entry into this one type. The beans also carry
 * the local flags isPlaying and dividerShow, which no constructor fills.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class CoursesEntity extends BaseEntity implements Serializable {

    public List<CoursesBean> course_list;

    public static class CoursesBean implements Serializable {

        public String playing_count;
        public String course_title;
        public String course_id;
        public String duration;
        public String is_collect;
        public String series_id;
        public String course_url;

        public boolean isCollected() {
            return "1".equals(is_collect);
        }

        public boolean isPlaying = false;

        public boolean dividerShow = true;

        /**
         * Declaring these constructors removes Java's implicit no-arg constructor, so each bean
         * must be built from one of the three sources. No constructor copies playing_count, so it
         * stays null.
         */
        public CoursesBean(WholeSearchEntity wholeSearchEntity) {
            course_id = wholeSearchEntity.course_id;
            course_title = wholeSearchEntity.course_title;
            duration = wholeSearchEntity.duration;
            is_collect = wholeSearchEntity.is_collect;
            series_id = wholeSearchEntity.series_id;
            course_url = wholeSearchEntity.course_url;
        }

        /**
         * duration is a long here and becomes a decimal string; for example, 125 gives "125".
         * is_collect is forced to "1", so isCollected() returns true.
         */
        public CoursesBean(CollectAlbumListEntity.AlbumEntity entity) {
            course_id = entity.link_id;
            course_title = entity.title;
            duration = String.valueOf(entity.duration);
            series_id = entity.course_series_id;
            course_url = entity.course_url;
            is_collect = "1";
        }

        public CoursesBean(PlayHistoryListEntity.PlayHistoryEntity historyEntity) {
            course_id = historyEntity.course_id;
            course_title = historyEntity.course_title;
            duration = String.valueOf(historyEntity.duration);
            series_id = historyEntity.series_id;
            course_url = historyEntity.course_url;
            is_collect = historyEntity.is_collect;
        }
    }
}
