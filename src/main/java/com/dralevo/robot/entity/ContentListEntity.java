/*
 * Row model for a list that mixes theme headers with series entries. getItemType, which
 * BaseMultiEntity requires, returns the type passed at construction without checking it. One
 * constructor fills the theme fields and the other fills the series fields. course_count and
 * isShowDivider are set by neither, so they stay null and false until assigned.
 */
package com.dralevo.robot.entity;

import com.zh.adapterhelperlibrary.entity.BaseMultiEntity;


public class ContentListEntity implements BaseMultiEntity {
    public static final int ITEM_TYPE_HEAD = 600000000;
    public static final int ITEM_TYPE_INFO = 700000000;

    public int type;

    public boolean isShowDivider;

    public String theme_id;
    public String theme_name;

    public String img_url;
    public String series_id;
    public String series_title;
    public String series_abstract;
    public String click_count;
    public String playing_count;
    public String course_count;

    @Override
    public int getItemType() {
        return type;
    }

    public ContentListEntity(int type, String theme_id, String theme_name) {
        this.type = type;
        this.theme_id = theme_id;
        this.theme_name = theme_name;
    }

    public ContentListEntity(int type, String img_url, String series_id, String series_title, String series_abstract, String click_count, String playing_count) {
        this.type = type;
        this.img_url = img_url;
        this.series_id = series_id;
        this.series_title = series_title;
        this.series_abstract = series_abstract;
        this.click_count = click_count;
        this.playing_count = playing_count;
    }
}
