/*
 * Response listing courses, each with an id, title, long duration and integer playing_status.
 */
package com.dralevo.robot.entity;

import java.util.List;

public class PlayingListEntity extends BaseEntity {



    public List<CourseEntity> course_list;

    public static class CourseEntity {

        public int playing_status;
        public String course_id;
        public String course_title;
        public long duration;

    }
}
