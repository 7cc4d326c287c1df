/*
 * List of class entries, each tying a class_series_id to a series with its title, image, last
 * course, counts and creation time, all as strings.
 */
package com.dralevo.robot.entity;

import java.util.List;


public class CoursesListEntity {

    public List<CoursesItemEntity> class_list;

    public static class CoursesItemEntity {

        public String img_url;
        public String class_series_id;
        public String last_course;
        public String series_title;
        public String series_id;
        public String course_count;
        public String create_time;
        public String playing_course_count;
    }
}
