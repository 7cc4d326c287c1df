/*
 * Home page response that does not extend BaseEntity but repeats its code, msg and res_data
 * fields, with res_data typed as ResDataBean. Success again means code is exactly "0". The payload
 * holds a total count, a reload time as a long, and a series list.
 */
package com.dralevo.robot.entity;

import java.util.List;

public class HomePageEntity {


    public String code;
    public String msg;
    public ResDataBean res_data;

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public static class ResDataBean {

        public String total_count;
        public long last_reload_time;
        public List<SeriesListBean> series_list;

        public static class SeriesListBean {

            public String series_id;
            public String series_title;
            public String series_img;
            public String series_abstract;
            public String series_remark;
            public long course_number;
            public String series_type;
            public String series_price;
            public String lecturer_id;
        }
    }
}
