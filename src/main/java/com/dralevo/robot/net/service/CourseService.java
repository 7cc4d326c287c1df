/*
 * Declares the Retrofit endpoints behind content browsing: home channels, banners, themes and
 * series for a channel, album and course lists, text and voice search, category tags, and newest
 * and hot series. It also covers play, collect and banner-click reports. Each method returns an
 * Observable that issues the request on subscription and delivers a BaseEntity wrapper around a
 * typed list or detail entity, except the reports, which return the untyped BaseEntity. List
 * methods page with page_num and page_count, and several also pass last_load_time or
 * last_reload_time. ThemeAndSeriesEntity serves three endpoints, and AlbumListEntity is shared by
 * several series lists.
 */
package com.dralevo.robot.net.service;

import com.dralevo.robot.entity.AlbumDetailEntity;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.entity.ClassifyListEntity;
import com.dralevo.robot.entity.CollectAlbumListEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.entity.NewestSeriesEntity;
import com.dralevo.robot.entity.ThemeAndSeriesEntity;
import com.dralevo.robot.ui.content.albumList.AlbumListEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Parameter types decide what is sent. Retrofit drops null String query values from the URL. The
 * int paging values of getCollection, requestClassifySeriesList, requestThemeSeriesList,
 * requestNewestSeries and requestHotSeriesList are always sent, including 0. getChannelContentList
 * and getAlbumDetail put their id in the path, where a null makes Retrofit throw instead of
 * omitting it. Paging order differs: getAlbumList takes page_count before page_num, while
 * requestClassifySeriesList takes page_num first, so arguments must follow each signature. onPlay
 * and collect use PUT with a string-map body.
 */
public interface CourseService {

    /**
     * 获取推荐列表&上方三个频道分页接口
     *
     * @param channelId   频道id
     * @param displayArea 展示区域
     * @return
     */
    @GET("themes/series")
    Observable<BaseEntity<ThemeAndSeriesEntity>> getThemeAndSeries(@Query("channel_id") String channelId,
                                                                   @Query("display_area") String displayArea);

    /**
     * 获取banner
     *
     * @param displayArea
     * @return
     */
    @GET("banners")
    Observable<BaseEntity<BannerEntity>> getBanners(@Query("display_area") String displayArea);

    /**
     * 获取专辑&主题模块信息
     *
     * @param channelId
     * @return
     */
    @GET("channels/{channel_id}/details")
    Observable<BaseEntity<ThemeAndSeriesEntity>> getChannelContentList(@Path("channel_id") String channelId);

    /**
     * 获取首页频道列表
     *
     * @return
     */
    @GET("channel/list")
    Observable<BaseEntity<ChannelEntity>> getChannelList();

    /**
     * 获取全部专辑列表
     *
     * @param lastLoadTime
     * @param pageCount
     * @param pageNum
     * @param theme_id
     * @return
     */
    @GET("series")
    Observable<BaseEntity<AlbumListEntity>> getAlbumList(@Query("last_load_time") String lastLoadTime, @Query("page_count") String pageCount,
                                                         @Query("page_num") String pageNum, @Query("theme_id") String theme_id);

    /**
     * 获取专辑详情
     *
     * @param seriesId
     * @param robotId
     * @return
     */
    @GET("series/{series_id}")
    Observable<BaseEntity<AlbumDetailEntity>> getAlbumDetail(@Path("series_id") String seriesId, @Query("robot_id") String robotId);

    /**
     * 获取全部课程列表(传参同上)
     *
     * @param lastReloadTime
     * @param pageCount
     * @param pageNum
     * @param seriesId
     * @param robotId
     * @return
     */
    @GET("courses")
    Observable<BaseEntity<CoursesEntity>> getCourseList(@Query("last_reload_time") String lastReloadTime, @Query("page_count") String pageCount,
                                                        @Query("page_num") String pageNum, @Query("series_id") String seriesId,
                                                        @Query("robot_id") String robotId);

    /**
     * 专辑点击播放接口
     *
     * @param params
     * @return
     */
    @PUT("playing")
    Observable<BaseEntity> onPlay(@Body Map<String, String> params);

    /**
     * 课程收藏功能
     *
     * @param params
     * @return
     */
    @PUT("collection")
    Observable<BaseEntity> collect(@Body Map<String, String> params);

    /**
     * 我的收藏
     *
     * @param robotId
     * @return
     */
    @GET("user_collections")
    Observable<BaseEntity<CollectAlbumListEntity>> getCollection(@Query("robot_id") String robotId, @Query("collection_type") String collectionType,
                                                                 @Query("last_load_time") String lastLoadTime, @Query("page_count") int pageCount,
                                                                 @Query("page_num") int pageNum);

    /**
     * 获取频道下的主题列表
     *
     * @param channelId
     * @return
     */
    @GET("channel/theme/list")
    Observable<BaseEntity<ThemeAndSeriesEntity>> requestThemList(@Query("channel_id") String channelId);

    /**
     * 获取按分类搜索专辑列表
     *
     * @param tagId
     * @param childTagId
     * @param pageNum
     * @param pageCount
     * @return
     */
    @GET(("tag/series/list"))
    Observable<BaseEntity<AlbumListEntity>> requestClassifySeriesList(@Query("tag_id") String tagId, @Query("child_tag_id") String childTagId,
                                                                      @Query("page_num") int pageNum, @Query("page_count") int pageCount);

    /**
     * 获取专辑搜索列表
     *
     * @param lastLoadTime
     * @param pageCount
     * @param pageNum
     * @param keyword
     * @param robotId
     * @return
     */
    @GET("series/search")
    Observable<BaseEntity<AlbumEntity>> getAlbumSearchList(@Query("last_load_time") String lastLoadTime, @Query("page_count") String pageCount,
                                                           @Query("page_num") String pageNum, @Query("search_content") String keyword,
                                                           @Query("robot_id") String robotId);

    /**
     * 获取语音搜索列表
     *
     * @param lastLoadTime
     * @param pageCount
     * @param pageNum
     * @param voiceKeyword
     * @param robotId
     * @return
     */
    @GET("course/search")
    Observable<BaseEntity<CoursesEntity>> getVoiceSearchList(@Query("last_load_time") String lastLoadTime, @Query("page_count") String pageCount,
                                                             @Query("page_num") String pageNum, @Query("search_content") String voiceKeyword,
                                                             @Query("robot_id") String robotId);

    /**
     * 获取分类标签列表
     *
     * @return
     */
    @GET("tag/list")
    Observable<BaseEntity<ClassifyListEntity>> requestClassifyList();

    /**
     * 点击广告条，上传数据
     *
     * @return
     */
    @POST("banners_click_record")
    Observable<BaseEntity> uploadClickRecord(@Body Map<String, String> map);

    /**
     * 获取全部主题列表
     *
     * @param channelId
     * @param themeId
     * @param pageNum
     * @param pageCount
     * @return
     */
    @GET("channel/theme/series/list")
    Observable<BaseEntity<AlbumListEntity>> requestThemeSeriesList(@Query("channel_id") String channelId, @Query("theme_id") String themeId,
                                                                   @Query("page_num") int pageNum, @Query("page_count") int pageCount);

    /**
     * 获取最新内容
     *
     * @param pageCount
     * @param pageNum
     * @return
     */
    @GET("new/series/list")
    Observable<BaseEntity<NewestSeriesEntity>> requestNewestSeries(@Query("page_count") int pageCount, @Query("page_num") int pageNum);

    /**
     * 获取热门推荐列表
     *
     * @param pageNum
     * @param pageCount
     * @return
     */
    @GET("hot/series/list")
    Observable<BaseEntity<AlbumListEntity>> requestHotSeriesList(@Query("page_num") int pageNum, @Query("page_count") int pageCount);

}
