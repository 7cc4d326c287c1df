/*
 * Models a two-level list: theme_list holds themes, and each theme has its own series_list of
 * entries whose course, playing and click counts arrive as strings, not numbers.
 */
package com.dralevo.robot.entity;

import java.util.List;

/**
 * Description：专辑首页
 */
public class ThemeAndSeriesEntity {

    public List<ThemeListBean> theme_list;

    public static class ThemeListBean {

        public String theme_id;
        public String theme_name;//主题
        public List<SeriesListBean> series_list;
    }

    public static class SeriesListBean {

        public String series_id;
        public String series_title;//系列名称
        public String series_abstract;//简介
        public String img_url;//图片
        public String course_count;//课程数量
        public String playing_count;//最近播放
        public String click_count;//点击量
    }
}
