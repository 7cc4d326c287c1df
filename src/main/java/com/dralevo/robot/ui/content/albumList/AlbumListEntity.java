/*
 * One page of the album list response; each bean is one row, and showDivider defaults to true
 * until the activity sets it.
 */
package com.dralevo.robot.ui.content.albumList;

import com.dralevo.robot.entity.BaseEntity;

import java.util.List;

public class AlbumListEntity extends BaseEntity {
    public List<AlbumListBean> series_list;//专辑列表

    public static class AlbumListBean {
        public String series_id;
        public String series_title;
        public String series_abstract;
        public String img_url;
        public String course_count;//节数
        public String playing_count;//播放量
        public boolean showDivider = true;
    }
}
