/*
 * Response describing one course item: its series and course ids and titles, image, duration and
 * content type, all as strings.
 */
package com.dralevo.robot.entity;


public class PlayInfoEntity extends BaseEntity {


    public String series_id;
    public String course_id;
    public String series_title;
    public String img_url;
    public String course_title;
    public String duration;
    public String content_type;
}
