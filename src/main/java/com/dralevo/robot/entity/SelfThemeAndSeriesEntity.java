/*
 * Row model for a list that mixes theme headers with series rows, where each info row carries a
 * whole list of series rather than a single one. getItemType returns the type given to the
 * constructor. Neither constructor sets img_url or series_title.
 */
package com.dralevo.robot.entity;

import com.zh.adapterhelperlibrary.entity.BaseMultiEntity;

import java.util.List;


public class SelfThemeAndSeriesEntity implements BaseMultiEntity {
    public static final int ITEM_TYPE_HEAD = 80000000;
    public static final int ITEM_TYPE_INFO = 90000000;

    public int type;

    public String theme_id;
    public String theme_name;

    public List<SeriesListBean> series_list;
    public String img_url;
    public String series_title;

    @Override
    public int getItemType() {
        return type;
    }

    public SelfThemeAndSeriesEntity(int type, String theme_id, String theme_name) {
        this.type = type;
        this.theme_id = theme_id;
        this.theme_name = theme_name;
    }

    /**
     * The list is stored as given rather than copied, so later changes to it show up in this row.
     */
    public SelfThemeAndSeriesEntity(int type, List<SeriesListBean> series_list) {
        this.type = type;
        this.series_list = series_list;
    }

    public static class SeriesListBean {

        public String img_url;
        public String series_id;
        public String series_title;
        public String series_abstract;
        public String click_count;

        /**
         * Copies the image, id, title, abstract and click count from a ThemeAndSeriesEntity series
         * entry; listBean must be non-null.
         */
        public SeriesListBean(ThemeAndSeriesEntity.SeriesListBean listBean) {
            img_url = listBean.img_url;
            series_id = listBean.series_id;
            series_title = listBean.series_title;
            series_abstract = listBean.series_abstract;
            click_count = listBean.click_count;
        }
    }
}
