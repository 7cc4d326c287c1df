/*
 * Models one row of a mixed search result list, where type picks the kind of row and getItemType
 * reports it through BaseMultiEntity. Each of the three constructors fills a different subset of
 * fields: a header row with headTag, a series row, or a course row. Fields outside that subset
 * stay null.
 */
package com.dralevo.robot.entity;

import com.zh.adapterhelperlibrary.entity.BaseMultiEntity;

/**
 * 全网搜索
 */
public class WholeSearchEntity implements BaseMultiEntity {
    public static final int TYPE_HEAD = 100;
    public static final int TYPE_ALBUM = 101;
    public static final int TYPE_VOICE = 102;
    public static final int TYPE_BOTTOM = 103;
    /**
     * The tag constants reuse existing values: TYPE_TAG_ALBUM is 102 like TYPE_VOICE, and
     * TYPE_TAG_VOICE is 103 like TYPE_BOTTOM, so the number alone cannot tell them apart.
     */
    public static final int TYPE_TAG_ALBUM = TYPE_VOICE;
    public static final int TYPE_TAG_VOICE = TYPE_BOTTOM;

    public int type;
    public int headTag;
    public String img_url;
    public String series_title;
    public String series_abstract;
    public String course_count;
    public String series_id;
    public String playing_count;

    public String course_title;
    public String duration;
    public String course_id;
    public String is_collect;
    public String course_url;
    /**
     * Starts false; only the course-row constructor sets it.
     */
    public boolean isPlaying = false;

    public WholeSearchEntity(int type, int headTag) {
        this.type = type;
        this.headTag = headTag;
    }

    public WholeSearchEntity(int type, String img_url, String series_title, String series_abstract, String course_count, String series_id, String playing_count) {
        this.type = type;
        this.img_url = img_url;
        this.series_id = series_id;
        this.series_title = series_title;
        this.series_abstract = series_abstract;
        this.course_count = course_count;
        this.playing_count = playing_count;
    }

    public WholeSearchEntity(int type, String course_title, String duration, String series_id, String course_id, String is_collect, String course_url, boolean isPlaying, String playing_count) {
        this.type = type;
        this.course_title = course_title;
        this.duration = duration;
        this.series_id = series_id;
        this.course_id = course_id;
        this.is_collect = is_collect;
        this.course_url = course_url;
        this.isPlaying = isPlaying;
        this.playing_count = playing_count;
    }

    /**
     * Only the exact string "1" counts; null, "0" or "true" all return false.
     */
    public boolean isCollected() {
        return "1".equals(is_collect);
    }

    @Override
    public int getItemType() {
        return type;
    }
}
