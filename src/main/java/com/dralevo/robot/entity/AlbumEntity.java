/*
 * Response holding a list of series summaries, each a flat set of id, title, abstract, count,
 * price, type and image fields. Every value stays a string as received, the counts and price
 * included.
 */
package com.dralevo.robot.entity;

import java.io.Serializable;
import java.util.List;


public class AlbumEntity extends BaseEntity implements Serializable {



    public List<SeriesListBean> series_list;

    public static class SeriesListBean implements Serializable {
        public String lecturer_id;
        public String series_id;
        public String series_abstract;
        public String series_title;
        public String playing_count;
        public String course_count;
        public String img_url;
        public String series_remark;
        public String series_type;
        public String series_price;
        public String series_img;

    }
}
