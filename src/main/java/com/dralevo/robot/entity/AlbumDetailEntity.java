/*
 * Holds one album's detail response: its text fields, a course list, and a collected check that
 * reads is_collect. RemarkBean is declared here, but no field of this class refers to it.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class AlbumDetailEntity extends BaseEntity implements Serializable {


    public String series_title;
    public String series_abstract;
    public String course_count;
    public String is_collect;
    public String img_url;
    public String remark;
    public boolean is_class;
    public List<CourseListBean> course_list;

    /**
     * True only for the exact string "1"; null, "0" or any other value reads as not collected.
     */
    public boolean isAlbumCollected() {
        return "1".equals(is_collect);
    }


    public static class RemarkBean implements Serializable {

        public String content;
        public int type;
    }

    public static class CourseListBean implements Serializable {

        public String course_id;
        public String course_title;
        public String duration;
        public String is_collect;
    }
}
