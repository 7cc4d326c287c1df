/*
 * Holds one series record under series_info: lecturer, title, abstract, image, type, price and
 * update time as strings, with course and student counts as long.
 */
package com.dralevo.robot.entity;

/**
 * 系列课程
 */
public class SeriesDetailEntity {

    public SeriesBean series_info;

    public static class SeriesBean {
        public String classify_id;
        /**
         * The two counters are long, but series_price stays a string and must be parsed before any
         * arithmetic.
         */
        public long course_number;
        public String lecturer_id;
        public String lecturer_name;
        public String series_abstract;
        public String series_id;
        public String series_img;
        public String series_price;
        public String series_remark;
        public long series_student_num;
        public String series_title;
        public String series_type;
        public String update_course_time;
    }
}
